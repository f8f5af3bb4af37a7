package example;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.gson.JsonParser;
import com.igaworks.adbrix.cpe.common.SharedPlaceDialog;
import com.igaworks.adbrix.cpe.dialog.PromotionDialog;
import com.igaworks.adbrix.model.Promotion;
import com.igaworks.adbrix.model.SyncResponse;
import com.igaworks.adbrix.setup.AdBrixCore;
import com.igaworks.liveops.core.LiveOpsObject;
import com.igaworks.liveops.core.LiveOpsQuery;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.livepopup.PopupManager;

import java.util.ArrayList;
import java.util.List;

import stubs.server.LiveOpsServer;
import stubs.server.StubServer;

/**
 * The README's example of the com.igaworks library, as a caller writes it: a live-ops login, an
 * object saved and queried, a popup space shown, and a promotion of the promotion server's schedule
 * shown in a PromotionDialog. It runs on the stand-in device against the
 * stand-in backend: printf ':run example.LiveOpsExample\n' | sh start.sh
 */
public class LiveOpsExample {

    public static void run(final Activity activity) {
        // The operator's part, done in the live-ops console: a popup space "main" with one image campaign.
        LiveOpsServer.putPopupSpace("local-adbrix-key", JsonParser.parseString("{\"popupSpaceKey\":\"main\","
                + "\"placementType\":1,\"campaigns\":[{\"_id\":\"welcome\",\"ck\":1,\"order\":1,\"status\":0,"
                + "\"noticeViewType\":0,\"noticeLinkType\":0,\"img\":\"" + StubServer.BASE + "/adbrix/img/welcome.png\","
                + "\"noticePeriodStart\":\"2000-01-01 00:00:00\",\"noticePeriodEnd\":\"2999-12-31 23:59:59\"}]}").getAsJsonObject());

        LiveOpsUser.login(activity, "player-1", loggedIn -> {
            System.out.println("example: logged in " + loggedIn);
            LiveOpsObject score = new LiveOpsObject("Score");
            score.put("player", "player-1");
            score.put("points", 1200);
            score.save(activity, saveError -> {
                System.out.println("example: saved " + score.getObjectId() + (saveError == null ? "" : " " + saveError));
                LiveOpsQuery<LiveOpsObject> query = LiveOpsQuery.createForClassName("Score");
                query.whereGreaterThan("points", 1000);
                query.findInBackground(activity, (rows, findError) -> {
                    System.out.println("example: found " + (rows == null ? findError : rows.size() + " score(s) over 1000"));
                    LiveOpsUser.setPopupListener(activity, fetched -> {
                        PopupManager.showSpacePopup(activity, "main", result -> System.out.println("example: popup " + result));
                        AdBrixCore.getInstance(activity).requestSchedule(schedule -> showPromotion(activity, schedule));
                    });
                });
            });
        });
    }

    /** The schedule's promotions by campaign key, the first one shown with its slides. */
    static void showPromotion(Activity activity, SyncResponse schedule) {
        List<Integer> keys = new ArrayList<>();
        SparseArray<Promotion> promotions = new SparseArray<>();
        for (Promotion promotion : schedule.getPromotions()) {
            keys.add(promotion.getDisplay().getCampaignInfo().getKey());
            promotions.put(keys.get(keys.size() - 1), promotion);
        }
        PromotionDialog dialog = new PromotionDialog(activity);
        dialog.setContentView(SharedPlaceDialog.getInstance(activity, activity, schedule.getCampaign(), keys, promotions,
                false, keys.get(0), -1, "main", dialog, new Handler(Looper.getMainLooper()), true, true).getRootView());
        dialog.show();
    }
}
