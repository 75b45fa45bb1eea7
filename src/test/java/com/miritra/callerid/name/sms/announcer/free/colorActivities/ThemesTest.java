/*
 * Robolectric tests drive the color call-screen theme feature end to end: the main color
 * activity's two tabs, the preview activity that applies a picture to every call or to picked
 * contacts, the contact picker, the list of per-contact themes, and the call screen that finally
 * shows a picture. Before each test the Room singleton field is cleared and a fake contacts
 * provider holding two phone contacts is registered. Room reads and writes go through offMain, so
 * they run on a worker thread, while screen changes are waited for by polling with short sleeps
 * and main-looper idling. Global choices are checked through AppSettings built over two preference
 * files, and per-contact ones by querying the contacts table directly.
 */
package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.colorCalling.ColorCallingFragment;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.colorCalling.CustomScreenFragment;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.JzzContactsRoomDatabase;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.JzzContactsRoomModel;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /**
     * The Robolectric application cast to App; it supplies the files and cache folders, the
     * preference files and the context for the Room instance.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /** The phone's contacts, as the contacts provider gives them; a test may hold the reader after Ann, as a slow phone does. */
    public static class Phones extends ContentProvider {
        /**
         * Both latches start at zero, so a query normally never waits. A test that installs
         * count-one latches must count resume down itself. Once the cursor has passed its pause
         * point both are at zero again, and later tests see that state because the fields are
         * static and freshDatabase leaves them alone.
         */
        static CountDownLatch paused = new CountDownLatch(0), resume = new CountDownLatch(0);
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only the phone-data URI is answered; any other URI gets a null cursor.
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) return null;
            // The columns are the contact's name and data4, the column the contacts contract uses
            // for the normalized phone number.
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "data4"}) {
                // MatrixCursor calls onMove on each change of position. Position 1 is the second
                // row, so the reader is held after the first contact has been read and before the
                // second.
                @Override public boolean onMove(int from, int to) {
                    if (to == 1) {
                        paused.countDown();
                        // The loop waits again after an interrupt, so only resume reaching zero
                        // lets the reader go on.
                        while (resume.getCount() > 0) {
                            try { resume.await(); } catch (InterruptedException ignored) { }
                        }
                    }
                    // Returning true lets each move succeed, so both rows stay readable.
                    return true;
                }
            };
            c.addRow(new Object[]{"Ann", "0300111"});
            c.addRow(new Object[]{"Bob", "0300222"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A gallery app's provider: the picked picture's name, size and bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Must be set before the provider is queried or opened, since both query and openFile read
         * it.
         */
        static File picture;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // These are the display-name and size columns that the openable-columns contract
            // defines, so the picked item's name and length can be looked up.
            MatrixCursor c = new MatrixCursor(new String[]{"_display_name", "_size"});
            // One row, whatever the URI: the file's name and its length in bytes.
            c.addRow(new Object[]{picture.getName(), picture.length()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Returns a read-only descriptor of the same file, so a copy made from the picked URI
            // gets exactly its bytes.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Every URI reports a JPEG type.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void freshDatabase() {
        // Clearing the static instance field keeps the database object built for an earlier test's
        // application from being handed out again.
        JzzContactsRoomDatabase.instance = null;
        // Robolectric resets registered providers between tests, so the fake contacts provider is
        // registered again each time under the real contacts authority.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
    }

    /**
     * Runs the work on a new single worker thread and blocks until it returns; an exception thrown
     * by the work comes back wrapped in an ExecutionException from get. This keeps Room calls off
     * the main thread the tests run on.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(work).get();
        } finally {
            // Shutting down in finally ends the worker even when the work throws.
            thread.shutdown();
        }
    }

    /**
     * Inserts one per-contact theme row directly, as an already saved theme; the last constructor
     * argument is passed as false.
     */
    private void themeContact(String number, String name, String path, String gif) throws Exception {
        offMain(() -> {
            JzzContactsRoomDatabase.getInstance(app).contactDao()
                    .insert(new JzzContactsRoomModel(number, name, path, gif, false));
            return null;
        });
    }

    /** The contact themes stored in Room, as "number name path/picture". */
    private List<String> themedContacts() throws Exception {
        // Each call opens the database through getInstance on the worker thread and closes the
        // cursor when done.
        return offMain(() -> {
            List<String> rows = new ArrayList<>();
            try (Cursor c = JzzContactsRoomDatabase.getInstance(app).query(
                    "SELECT contactNumber, userName, gifPath, gifName FROM contacts_table ORDER BY contactNumber", null)) {
                while (c.moveToNext()) {
                    // Each entry is number, name, then path and picture joined by a slash; path
                    // /pics with picture a.gif gives an entry ending in /pics/a.gif.
                    rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + "/" + c.getString(3));
                }
            }
            return rows;
        });
    }

    /**
     * Polls up to 800 times with 25 ms sleeps, about 20 seconds, for background writes to reach
     * the table; the main looper is not idled here. The final assertEquals runs after a success
     * too, and on failure it shows the actual rows.
     */
    private void awaitThemedContacts(List<String> expected) throws Exception {
        for (int i = 0; i < 800 && !themedContacts().equals(expected); i++) {
            Thread.sleep(25);
        }
        assertEquals(expected, themedContacts());
    }

    /**
     * Same 20-second budget as awaitThemedContacts, but it idles the main looper after each sleep,
     * so results posted back to the UI thread are applied before the condition is checked again.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now, such as adapter updates
        // posted from background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row at this position, laid out as on screen. */
    private static View row(RecyclerView list, int position) {
        // A measure spec of 0 is UNSPECIFIED with size zero. Measuring and then laying the list
        // out at 1080 by 6000 px binds view holders for every row these tests use, so the lookup
        // below finds them; a position that was not laid out gives a null holder and a
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static File write(File dir, String name) throws Exception {
        // mkdirs does nothing harmful when the folder exists, and an existing file of the same
        // name is overwritten.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file only needs to exist with a known name; its three bytes are not a decodable
            // image.
            out.write(new byte[]{'G', 'I', 'F'});
        }
        return f;
    }

    @Test
    public void colorScreenTabListsBuiltInGifsThenFilesWithTheChosenMarked() throws Exception {
        // One user file goes in the folder for the first tab, and the saved choice gifnumber3 goes
        // under callScreenName.
        write(new File(app.getFilesDir(), "LetItGo"), "5.gif");
        app.getSharedPreferences("prefColorCalling", Context.MODE_PRIVATE).edit()
                .putString("callScreenName", "gifnumber3").commit();

        ActivityMainColor activity = Robolectric.buildActivity(ActivityMainColor.class).setup().get();
        idle();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Color Screen", tabs.getTabAt(0).getText().toString());
        assertEquals("Custom Screen", tabs.getTabAt(1).getText().toString());
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(ColorCallingFragment.class, page.getClass());
        RecyclerView grid = page.getView().findViewById(R.id.recycleViewScreen);
        // Five tiles in all, one of which is the file written above.
        assertEquals(5, grid.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            View mark = row(grid, i).findViewById(R.id.selectedImage);
            // Only index 2, the third tile, carries the mark for gifnumber3; every other tile, the
            // file's included, has it GONE. The row number goes into the message so a failure
            // names the tile.
            assertEquals("row " + i, i == 2 ? View.VISIBLE : View.GONE, mark.getVisibility());
        }
    }

    /**
     * Returns the first view whose text contains the given text, ignoring case as
     * FIND_VIEWS_WITH_TEXT does. No match fails with IndexOutOfBoundsException, and a match that
     * is not a TextView fails with ClassCastException.
     */
    private static TextView label(View tile, String text) {
        ArrayList<View> found = new ArrayList<>();
        tile.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    /** The label's text width in px as a phone draws it: Roboto, Android's default font, at its size. */
    private static int drawnWidth(TextView label) throws Exception {
        // The font is read from the test classpath and sized by getTextSize, which is in px. The
        // render context has no transform and has antialiasing and fractional metrics on. The
        // bound is rounded up, so a width of 87.2 counts as 88 px.
        try (InputStream roboto = ThemesTest.class.getResourceAsStream("/fonts/Roboto-Regular.ttf")) {
            return (int) Math.ceil(Font.createFont(Font.TRUETYPE_FONT, roboto).deriveFont(label.getTextSize())
                    .getStringBounds(label.getText().toString(), new FontRenderContext(null, true, true)).getWidth());
        }
    }

    @Test
    public void themeTilesOnBothTabsHaveRoomForTheirCallButtonWordsOnOneLine() throws Exception {
        // A file in the custom folder gives the second tab a first tile to measure.
        write(new File(app.getFilesDir(), "LetItGoImages"), "mine.gif");
        // Robolectric's screen is 320dp wide, as small as phones come.
        ActivityMainColor activity = Robolectric.buildActivity(ActivityMainColor.class).setup().get();
        idle();
        // Only the first two fragments are checked, which are the two tab pages.
        for (Fragment page : activity.getSupportFragmentManager().getFragments().subList(0, 2)) {
            RecyclerView grid = page.getView().findViewById(R.id.recycleViewScreen);
            // This lookup relies on the layout done during setup and idle, without row().
            View tile = grid.findViewHolderForAdapterPosition(0).itemView;
            TextView decline = label(tile, "Decline"), answer = label(tile, "Answer");
            // The two labels' grandparent is taken as the row that has to hold both.
            View buttons = (View) decline.getParent().getParent();
            // The width the row can give its children, after its own left and right padding.
            int room = buttons.getWidth() - buttons.getPaddingLeft() - buttons.getPaddingRight();
            // Both labels side by side with their paddings, plus the gap of the decline label's
            // right margin; the cast fails if its layout params carry no margins. With a room of
            // 300 and a need of 310 the assertion fails with "needs 310 px of 300".
            int needed = decline.getPaddingLeft() + drawnWidth(decline) + decline.getPaddingRight()
                    + ((ViewGroup.MarginLayoutParams) decline.getLayoutParams()).rightMargin
                    + answer.getPaddingLeft() + drawnWidth(answer) + answer.getPaddingRight();
            assertTrue(page + ": needs " + needed + " px of " + room, needed <= room);
        }
    }

    @Test
    public void customScreenTabCopiesPickedImageSelectsDeletesAndBackLeavesSelection() throws Exception {
        // The fake gallery's picture is a file named holiday.jpg in the cache folder, and its name
        // is what the copy must keep.
        Gallery.picture = write(new File(app.getCacheDir(), "camera"), "holiday.jpg");
        // Registers the fake gallery under the authority that the picked URI below uses.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        ActivityMainColor activity = Robolectric.buildActivity(ActivityMainColor.class).setup().get();
        idle();
        CustomScreenFragment page = (CustomScreenFragment) activity.getSupportFragmentManager().getFragments().get(1);
        View root = page.getView();

        // Clicking the empty-list view must start a pick request that expects a result.
        root.findViewById(R.id.layoutNoItems).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivering the result with the gallery URI makes the fragment read the name and bytes
        // through the fake provider.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/7")));
        idle();

        // The copy is expected under the same name in the LetItGoImages folder.
        File copy = new File(app.getFilesDir(), "LetItGoImages/holiday.jpg");
        assertTrue(copy.exists());
        RecyclerView list = root.findViewById(R.id.recycleViewScreen);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.layoutNoItems).getVisibility());
        // Preview it and set it for all calls.
        row(list, 0).findViewById(R.id.allDataRel).performClick();
        // The preview is built from the intent the row click started. Tapping set-for-all and then
        // the dialog's done button saves the file's name as the global choice.
        JzzDownloadGifActivity preview = Robolectric.buildActivity(JzzDownloadGifActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.setAllRel).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.doneApplyDone).performClick();
        assertEquals("holiday.jpg", settings().getGifName());

        // A long-click enters selection mode, shown by the delete button. The first back press
        // only leaves that mode, so the activity keeps running.
        row(list, 0).findViewById(R.id.allDataRel).performLongClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnDelete).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, root.findViewById(R.id.btnDelete).getVisibility());

        // The long-click enters selection without ticking, and the click that follows ticks the
        // row, as the next test of the same screen shows.
        row(list, 0).findViewById(R.id.allDataRel).performLongClick();
        row(list, 0).findViewById(R.id.allDataRel).performClick();
        root.findViewById(R.id.btnDelete).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming the dialog deletes in the background, so the code waits for the empty view to
        // come back.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> root.findViewById(R.id.layoutNoItems).getVisibility() == View.VISIBLE);
        assertFalse(copy.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // With the applied picture deleted, the call screen falls back to the built-in gifnumber1.
        assertTrue(callScreenPicture("0300111").contains("drawable/gifnumber1"));
        // Out of selection mode, back now finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customScreenKeepsATickedImageTickedWhenTheScreenComesBack() throws Exception {
        // Two user images give the list two rows.
        File images = new File(app.getFilesDir(), "LetItGoImages");
        write(images, "a.jpg");
        write(images, "b.jpg");
        ActivityController<ActivityMainColor> screen = Robolectric.buildActivity(ActivityMainColor.class).setup();
        idle();
        View root = screen.get().getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView list = root.findViewById(R.id.recycleViewScreen);
        row(list, 0).findViewById(R.id.allDataRel).performLongClick();
        row(list, 0).findViewById(R.id.allDataRel).performClick();
        // Pausing and resuming stands for the screen leaving and coming back, and the tick must
        // survive it.
        screen.pause().resume();
        // The mark stores its drawable resource id as its tag, which is how the ticked state is
        // read.
        assertEquals(R.drawable.ic_tick_checked_blue, row(list, 0).findViewById(R.id.selected_mark).getTag());
        // A second click unticks the row, so delete has nothing to remove and only shows the
        // toast.
        row(list, 0).findViewById(R.id.allDataRel).performClick();
        root.findViewById(R.id.btnDelete).performClick();
        assertEquals("Please select a file", ShadowToast.getTextOfLatestToast());
        screen.get().onBackPressed(); // leaves selection mode
    }

    private AppSettings settings() {
        // Built anew over the two preference files on each call, so each read sees what the
        // screens wrote last.
        return new AppSettings(app.getSharedPreferences("PrefName", Context.MODE_PRIVATE), app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE));
    }

    /** What the call screen below P shows for a call from this number. */
    private String callScreenPicture(String number) throws Exception {
        // The number goes in as the callingNumber extra.
        JzzCustCallingScreen screen = Robolectric.buildActivity(JzzCustCallingScreen.class,
                new Intent().putExtra("callingNumber", number)).setup().get();
        // Polls up to 400 times with 50 ms sleeps, about 20 seconds, until the drawee has a
        // controller or the other image view is visible.
        for (int i = 0; i < 400 && ((SimpleDraweeView) screen.findViewById(R.id.dancingImage)).getController() == null
                && screen.findViewById(R.id.gifImageIV).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        // String.valueOf gives "null" when no controller was set; callers search the text for the
        // expected path or resource name.
        return String.valueOf(((SimpleDraweeView) screen.findViewById(R.id.dancingImage)).getController());
    }

    @Test
    public void previewShowsGuideOnceAndSetForAllIsWhatTheCallScreenShows() throws Exception {
        ActivityMainColor main = Robolectric.buildActivity(ActivityMainColor.class).setup().get();
        idle();
        View grid = main.getSupportFragmentManager().getFragments().get(0).getView();
        // Tile 1, the second one, belongs to the built-in gifnumber2, as the preview's check below
        // shows.
        row(grid.findViewById(R.id.recycleViewScreen), 1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JzzDownloadGifActivity.class.getName(), open.getComponent().getClassName());

        JzzDownloadGifActivity preview = Robolectric.buildActivity(JzzDownloadGifActivity.class, open).setup().get();
        // The guide shows on the first preview.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.setGuide).getVisibility());
        assertTrue(String.valueOf(((SimpleDraweeView) preview.findViewById(R.id.gifImage)).getController())
                .contains("drawable/gifnumber2"));
        // Set-for-all opens a dialog whose done button applies the theme.
        preview.findViewById(R.id.setAllRel).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.doneApplyDone).performClick();

        assertEquals("Applied", ((TextView) preview.findViewById(R.id.setAllTextView)).getText().toString());
        assertTrue(settings().isCallScreenThemeSet());
        assertEquals("gifnumber2", settings().getGifName());
        // A built-in choice is stored as the package's drawable resource prefix plus the name.
        assertEquals("android.resource://" + app.getPackageName() + "/drawable/", settings().getGifPath());
        // A second preview from the same intent does not show the guide again, and set-for-all is
        // disabled while that picture is applied.
        JzzDownloadGifActivity again = Robolectric.buildActivity(JzzDownloadGifActivity.class, open).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.setGuide).getVisibility());
        assertFalse(again.findViewById(R.id.setAllRel).isEnabled());

        // Any caller without a theme of its own gets the global picture.
        assertTrue(callScreenPicture("0300111").contains("drawable/gifnumber2"));
    }

    @Test
    public void setForContactsSavesNewAndUpdatedRowsAndTheirCallScreenShowsIt() throws Exception {
        File images = new File(app.getFilesDir(), "LetItGoImages");
        File mine = write(images, "mine.gif");
        // The second contact already has a theme row, so saving must update it, while the first
        // contact gets a new row.
        themeContact("0300222", "Bob", "/old", "old.gif");
        // A global built-in theme, gifnumber3, is applied beforehand for the fallback check at the
        // end.
        settings().setCallScreenApplied(true);
        settings().setGifPath("android.resource://" + app.getPackageName() + "/drawable/");
        settings().setGifName("gifnumber3");

        // The extras mark the preview as a custom file and give its name and absolute path.
        JzzDownloadGifActivity preview = Robolectric.buildActivity(JzzDownloadGifActivity.class, new Intent()
                .putExtra("custom", true).putExtra("gif_Name", "mine.gif").putExtra("gif_url", mine.getAbsolutePath()))
                .setup().get();
        preview.findViewById(R.id.setCustom).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(JzzGetAllContacts.class.getName(), open.getComponent().getClassName());

        JzzGetAllContacts picker = Robolectric.buildActivity(JzzGetAllContacts.class, open).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerViewDone);
        // Waits for both contacts to be listed and for the one saved theme to be loaded into
        // savedContacts.
        await(() -> list.getAdapter().getItemCount() == 2 && picker.savedContacts.size() == 1);
        row(list, 0).findViewById(R.id.layoutList).performClick();
        row(list, 1).findViewById(R.id.layoutList).performClick();
        // Done returns to the main color activity.
        picker.findViewById(R.id.contactsDone).performClick();
        assertEquals(ActivityMainColor.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        // The saved path is the images folder plus the name, so both rows end in images/mine.gif.
        String pic = images.getAbsolutePath() + "/mine.gif";
        awaitThemedContacts(List.of("0300111 Ann " + pic, "0300222 Bob " + pic));
        assertTrue(callScreenPicture("0300222").contains(pic));
        // A number with no row falls back to the global gifnumber3.
        assertTrue(callScreenPicture("0300999").contains("drawable/gifnumber3"));
    }

    /** Themes both phone contacts with /pics/a.gif through the contact picker, ticked as tick does. */
    private void themeThroughPicker(Consumer<JzzGetAllContacts> tick) throws Exception {
        // Path /pics and name a.gif are what each saved row must hold afterwards.
        JzzGetAllContacts picker = Robolectric.buildActivity(JzzGetAllContacts.class,
                new Intent().putExtra("gifPath", "/pics").putExtra("gifName", "a.gif")).setup().get();
        RecyclerView contacts = picker.findViewById(R.id.recyclerViewDone);
        await(() -> contacts.getAdapter().getItemCount() == 2);
        // Whatever tick does, both contacts must end up themed, so each caller must leave both
        // selected.
        tick.accept(picker);
        picker.findViewById(R.id.contactsDone).performClick();
        awaitThemedContacts(List.of("0300111 Ann /pics/a.gif", "0300222 Bob /pics/a.gif"));
    }

    private static void tick(JzzGetAllContacts picker, int position) {
        // A click on the row's layout toggles its tick.
        row(picker.findViewById(R.id.recyclerViewDone), position).findViewById(R.id.layoutList).performClick();
    }

    private static int listed(JzzGetAllContacts picker) {
        return ((RecyclerView) picker.findViewById(R.id.recyclerViewDone)).getAdapter().getItemCount();
    }

    @Test
    public void contactPickerTurnedWhileLoadingListsEachContactOnceAndReopenedCountsTicksFromZero() throws Exception {
        // Count-one latches make the fake contacts cursor stop before its second row until it is
        // released.
        Phones.paused = new CountDownLatch(1);
        Phones.resume = new CountDownLatch(1);
        ActivityController<JzzGetAllContacts> picker = Robolectric.buildActivity(JzzGetAllContacts.class).setup();
        try {
            // Waits up to 20 seconds for the loader to reach the pause; at that point nothing has
            // been listed yet.
            assertTrue(Phones.paused.await(20, TimeUnit.SECONDS));
            assertEquals(0, listed(picker.get()));
            // Recreating the activity while loading is held stands for the screen being turned.
            picker.recreate();
        } finally {
            // Releasing in finally keeps the held reader from blocking for good when an assertion
            // above fails.
            Phones.resume.countDown();
        }
        // Loading counts as finished once the latest dialog is no longer showing.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Two rows means the load from before recreation added no duplicates.
        assertEquals(2, listed(picker.get()));
        tick(picker.get(), 0);
        picker.get().findViewById(R.id.img_back).performClick();

        // A fresh picker, opened with no extras.
        JzzGetAllContacts reopened = Robolectric.buildActivity(JzzGetAllContacts.class).setup().get();
        await(() -> listed(reopened) == 2);
        tick(reopened, 0);
        // One tick reads as one, so the tick from the closed picker was not carried over.
        assertEquals("Add (1)", ((TextView) reopened.findViewById(R.id.contactsDone)).getText().toString());
    }

    @Test
    public void contactThemesStartUntickedOpenOnesPictureAndDeleteOnlyTheTickedOnes() throws Exception {
        // Both contacts are ticked one by one.
        themeThroughPicker(picker -> {
            tick(picker, 0);
            tick(picker, 1);
        });
        JzzSelectedThemes screen = Robolectric.buildActivity(JzzSelectedThemes.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewSelect);
        await(() -> list.getAdapter().getItemCount() == 2);
        // With rows present, the empty view stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.emptyRel).getVisibility());

        // A plain click, outside selection mode, opens the second contact's theme.
        row(list, 1).findViewById(R.id.layoutList).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(JzzDisplayUserData.class.getName(), open.getComponent().getClassName());
        JzzDisplayUserData shown = Robolectric.buildActivity(JzzDisplayUserData.class, open).setup().get();
        assertTrue(String.valueOf(((SimpleDraweeView) shown.findViewById(R.id.gifImage)).getController())
                .contains("/pics/a.gif"));

        // The long-click on the first row enters selection without ticking it, and the click then
        // ticks only the second row, so delete removes just that contact's row.
        row(list, 0).findViewById(R.id.layoutList).performLongClick();
        row(list, 1).findViewById(R.id.layoutList).performClick();
        screen.findViewById(R.id.deleteThemes).performClick();
        awaitThemedContacts(List.of("0300111 Ann /pics/a.gif"));
        assertEquals(1, list.getAdapter().getItemCount());
        // The remaining row still takes a long-click after the delete.
        assertTrue(row(list, 0).findViewById(R.id.layoutList).performLongClick());
    }

    @Test
    public void selectAllThemesEveryContactAndDeletesEveryTheme() throws Exception {
        themeThroughPicker(picker -> {
            // After one contact is ticked, select-all must still leave both ticked rather than
            // flip the one already ticked.
            tick(picker, 0);
            picker.findViewById(R.id.select_all).performClick();
            idle();
        });

        JzzSelectedThemes screen = Robolectric.buildActivity(JzzSelectedThemes.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewSelect);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The long-click enters selection mode, and select-all then ticks every theme, so delete
        // empties the table.
        row(list, 0).findViewById(R.id.layoutList).performLongClick();
        screen.findViewById(R.id.select_all).performClick();
        idle();
        screen.findViewById(R.id.deleteThemes).performClick();
        awaitThemedContacts(List.of());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
