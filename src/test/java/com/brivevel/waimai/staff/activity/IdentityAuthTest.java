package com.brivevel.waimai.staff.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.brivevel.waimai.staff.AppTestCase;
import com.brivevel.waimai.staff.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class IdentityAuthTest extends AppTestCase {
    private static final String GALLERY = "te.gallery";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The device's gallery: content://te.gallery/<file path>, its DATA column and its bytes are that
     * file; under /cloud, a provider's photo with no DATA column.
     */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any path starting with /cloud gets an empty cursor whose only column is
            // DISPLAY_NAME, so a lookup of DATA finds no path.
            if (uri.getPath().startsWith("/cloud")) {
                return new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            }
            // Any other path gets one row whose DATA is the URI path itself, that is, the file's
            // absolute path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Dropping a leading /cloud lets a cloud URI open the same file, so only the missing
            // DATA column tells the two kinds apart.
            return ParcelFileDescriptor.open(new File(uri.getPath().replaceFirst("^/cloud", "")), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert returns no URI, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File writePhoto(File dir) throws IOException {
        File photo = new File(dir, "id_card.png");
        // A 4x4 RGB image written by ImageIO gives a real PNG file to compare the uploaded bytes
        // against.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        return photo;
    }

    /** Fills the form, picks the photo from the gallery and submits until the screen says it went through. */
    static void submit(IdentityAuth identity, File photo) {
        // Registers the provider before pick hands the activity a URI under it.
        Robolectric.setupContentProvider(GalleryProvider.class, GALLERY);
        type(identity, R.id.et_truth_name, "张明");
        // An 18-character number ending in X, which the ID check accepts.
        type(identity, R.id.et_id_card, "11010519900307123X");
        pick(identity, "content://" + GALLERY + photo.getAbsolutePath());
        identity.findViewById(R.id.comfirm_button).performClick();
        // The request is asynchronous; the toast asking the user to wait for review marks the
        // server's answer.
        waitFor("staff/verify", () -> "请等待审核".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pick(IdentityAuth identity, String uri) {
        identity.findViewById(R.id.iv_add_id_card).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(identity).getNextStartedActivityForResult();
        // The add button must start an ACTION_GET_CONTENT request for a result; the test answers
        // it with OK and the given URI as data.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(identity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        assertFalse(identity.findViewById(R.id.iv_add_id_card).isClickable());
    }

    @Test
    public void sendsNameNumberAndGalleryPhoto() throws Exception {
        PersonCenterActivity person = PersonCenterActivityTest.openPersonCenter(login()).get();
        person.findViewById(R.id.rl_identity_auth).performClick();
        IdentityAuth identity = Robolectric.buildActivity(IdentityAuth.class, nextStarted(person)).setup().get();
        File photo = writePhoto(tmp.getRoot());
        submit(identity, photo);
        assertArrayEquals(new String[]{"张明", "11010519900307123X"}, server.verifyData());
        // The uploaded bytes must equal the file on disk, byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.verifyPhoto());
    }

    @Test
    public void inputChecksToastBeforeAnyRequest() {
        IdentityAuth identity = Robolectric.buildActivity(IdentityAuth.class).setup().get();
        identity.findViewById(R.id.comfirm_button).performClick();
        assertEquals("姓名为空!", ShadowToast.getTextOfLatestToast());
        type(identity, R.id.et_truth_name, "张明");
        // Sixteen characters fail the ID check; the fifteen-character number after it is accepted,
        // so the photo check comes next.
        type(identity, R.id.et_id_card, "1101051990030712");
        identity.findViewById(R.id.comfirm_button).performClick();
        assertEquals("身份证不合法!", ShadowToast.getTextOfLatestToast());
        type(identity, R.id.et_id_card, "110105900307123");
        identity.findViewById(R.id.comfirm_button).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // A null first field in verifyData shows that no verify request reached the server.
        assertNull(server.verifyData()[0]);
    }

    @Test
    public void deletedPhotoAndPhotoWithoutFilePathLeaveNothingToSend() throws Exception {
        IdentityAuth identity = Robolectric.buildActivity(IdentityAuth.class).setup().get();
        // This test picks without going through submit, so it registers the provider itself.
        Robolectric.setupContentProvider(GalleryProvider.class, GALLERY);
        type(identity, R.id.et_truth_name, "张明");
        type(identity, R.id.et_id_card, "11010519900307123X");
        File photo = writePhoto(tmp.getRoot());
        pick(identity, "content://" + GALLERY + photo.getAbsolutePath());
        // Deleting the photo makes the add button clickable again and leaves no photo to send.
        identity.findViewById(R.id.iv_delete).performClick();
        assertTrue(identity.findViewById(R.id.iv_add_id_card).isClickable());
        identity.findViewById(R.id.comfirm_button).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // A /cloud URI has no DATA column, and the confirm press must still find no photo to send.
        pick(identity, "content://" + GALLERY + "/cloud" + photo.getAbsolutePath());
        identity.findViewById(R.id.comfirm_button).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertNull(server.verifyData()[0]);
    }
}
