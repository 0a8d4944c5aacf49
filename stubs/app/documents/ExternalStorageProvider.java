// Stand-in for the system's external storage documents provider
// (com.android.externalstorage.documents), which the host doesn't have. It serves the real files
// under Environment.getExternalStorageDirectory() as the volume "primary": it lists a folder's
// children, gives a document's MIME type and flags, and deletes a document. It answers the
// document URIs that DocumentsContract builds, as a plain provider, since the host queries
// providers only in the form that DocumentsProvider refuses.
package app.documents;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;

public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    /** DocumentsContract's method and extra for a deletion, which it doesn't make public. */
    private static final String METHOD_DELETE_DOCUMENT = "android:deleteDocument";
    private static final String EXTRA_URI = "uri";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A folder's children for a ".../children" URI, else the document itself. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String documentId = DocumentsContract.getDocumentId(uri);
        if (!"children".equals(uri.getLastPathSegment())) {
            addRow(cursor, documentId);
            return cursor;
        }
        String[] names = file(documentId).list();
        String prefix = documentId.endsWith(":") ? documentId : documentId + "/";
        if (names != null)
            for (String name : names)
                addRow(cursor, prefix + name);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return mimeType(DocumentsContract.getDocumentId(uri));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_DELETE_DOCUMENT.equals(method))
            throw new UnsupportedOperationException(method);
        Uri uri = extras.getParcelable(EXTRA_URI);
        if (!file(DocumentsContract.getDocumentId(uri)).delete())
            throw new IllegalStateException("not deleted: " + uri);
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("documents are not created");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("documents are not updated");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("documents are deleted through call");
    }

    private static File file(String documentId) {
        return new File(Environment.getExternalStorageDirectory(),
                documentId.substring("primary:".length()));
    }

    private static String mimeType(String documentId) {
        return file(documentId).isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    private static void addRow(MatrixCursor cursor, String documentId) {
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE, mimeType(documentId))
                .add(Document.COLUMN_FLAGS,
                        Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE);
    }
}
