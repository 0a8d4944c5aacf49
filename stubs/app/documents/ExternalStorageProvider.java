// Stand-in for the system's external storage documents provider
// (com.android.externalstorage.documents), which the host doesn't have. It serves the real files
// under Environment.getExternalStorageDirectory() as the volume "primary": it lists a folder's
// children, gives a document's MIME type and flags, and deletes a document.
package app.documents;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;

public class ExternalStorageProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        throw new UnsupportedOperationException("roots are not served");
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection);
        addRow(cursor, documentId);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection,
                                      String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String[] names = file(parentDocumentId).list();
        String prefix = parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/";
        if (names != null)
            for (String name : names)
                addRow(cursor, prefix + name);
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(
                parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/");
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!file(documentId).delete())
            throw new FileNotFoundException(documentId);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode,
                                             CancellationSignal signal) {
        throw new UnsupportedOperationException("documents are not opened");
    }

    private static File file(String documentId) {
        return new File(Environment.getExternalStorageDirectory(),
                documentId.substring("primary:".length()));
    }

    private static void addRow(MatrixCursor cursor, String documentId) {
        File file = file(documentId);
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE,
                        file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS,
                        Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE);
    }
}
