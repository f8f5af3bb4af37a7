/*
 * Runs the example's run(Activity) under Robolectric against a local LiveOps backend. It waits
 * until both the live popup and the promotion dialog show, checks the promotion's place pager,
 * then closes the promotion with its X button.
 */
package example;

import static com.igaworks.liveops.core.LiveOpsBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.igaworks.adbrix.cpe.common.CirclePageIndicator;
import com.igaworks.adbrix.cpe.dialog.PlaceDetailsView;
import com.igaworks.adbrix.cpe.dialog.PromotionDialog;
import com.igaworks.adbrix.setup.AdBrixCore;
import com.igaworks.liveops.core.LiveOpsBackend;
import com.igaworks.liveops.livepopup.PopupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LiveOpsExampleTest {

    @Test
    public void theReadmeExampleLogsInSavesQueriesAndShowsThePopupAndThePromotion() throws Exception {
        LiveOpsBackend.start();
        // The static instances are cleared so that dialogs left by an earlier test in the same JVM
        // cannot satisfy the waits below.
        PopupManager.currentPopup = null;
        PromotionDialog.instance = null;
        AdBrixCore.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveOpsExample.run(activity);
        // Both dialogs appear after run returns, so each check goes through await instead of
        // asserting at once.
        await(() -> PopupManager.currentPopup != null && PopupManager.currentPopup.isShowing());

        await(() -> PromotionDialog.instance != null && PromotionDialog.instance.isShowing());
        PromotionDialog promotion = PromotionDialog.instance;
        ViewGroup header = promotion.findViewById(6553);
        ViewGroup place = (ViewGroup) ((PlaceDetailsView) header.getChildAt(0)).getChildAt(0);
        // The pager of the first place must hold three pages.
        assertEquals(3, ((PlaceDetailsView) header.getChildAt(0)).mPager.getAdapter().getCount());
        assertTrue(place.getChildAt(1) instanceof CirclePageIndicator);

        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its content description "X" rather than by text, which is
        // why this flag is passed.
        promotion.getWindow().getDecorView().findViewsWithText(close, "X", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        // Clicking X must dismiss the promotion.
        assertFalse(promotion.isShowing());
    }
}
