package app.collage;

import app.collage.magic.LoadStyleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the app in its host, Robolectric, with the content server and the MediaStore
 * stand-ins up, launches each launcher as Android would and writes a screenshot of each screen
 * to target/screens/. Run it with the README's start command.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Waits until the static adapter holds at least one item, so the screenshot shows a filled
        // catalogue and not an empty list.
        addGallery();
        final Library library = Robolectric.buildActivity(Library.class).setup().get();
        waitFor("the frame catalogue", () -> LibraryListAndGridViewFragment.mAdapter != null
                && LibraryListAndGridViewFragment.mAdapter.getItemCount() > 0);
        settle(1500);
        savePng(screenshot(library), "collage");

        final LoadStyleActivity magic = Robolectric.buildActivity(LoadStyleActivity.class).setup().get();
        // The null check comes first, so getAdapter is never called on a missing pager.
        waitFor("the pack catalogue", () -> magic.findViewById(R.id.pager) != null
                && ((android.support.v4.view.ViewPager) magic.findViewById(R.id.pager)).getAdapter() != null);
        settle(1500);
        savePng(screenshot(magic), "magic");
    }
}
