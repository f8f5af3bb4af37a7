package example;

import static com.igaworks.liveops.core.LiveOpsBackend.await;

import android.app.Activity;

import com.igaworks.liveops.core.LiveOpsBackend;
import com.igaworks.liveops.livepopup.PopupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveOpsExampleTest {

    @Test
    public void theReadmeExampleLogsInSavesQueriesAndShowsThePopup() throws Exception {
        LiveOpsBackend.start();
        PopupManager.currentPopup = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveOpsExample.run(activity);
        await(() -> PopupManager.currentPopup != null && PopupManager.currentPopup.isShowing());
    }
}
