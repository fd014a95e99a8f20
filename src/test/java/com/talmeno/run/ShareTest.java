/*
 * Shares a race from its detail screen through the stub ShareSDK. With no accounts set, the QQ
 * share fails; once QQ and Moments have accounts, both shares succeed, and the QQ share carries
 * the server's link for race r1. The finally block clears the accounts because the stub keeps them
 * in static maps that outlive this test.
 */
package com.talmeno.run;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talmeno.run.ui.activity.race.RRaceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShareTest extends AppTestBase {

    @Test
    public void aRaceIsSharedWithTheServersLinkWhereThePlatformHasAnAccount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRaceDetailActivity.class).putExtra("race_id", "r1");
        final RRaceDetailActivity detail = Robolectric.buildActivity(RRaceDetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.race_detail_name)).getText().length() > 0);

        tap(detail.findViewById(R.id.race_detail_title_share));
        tapInDialog("QQ");
        waitFor(() -> "Share failed".equals(latestToast()));

        ShareSDK.setAccount(QQ.NAME, "qq-1", "Qin", null);
        ShareSDK.setAccount(WechatMoments.NAME, "wx-1", "Wei", null);
        try {
            tap(detail.findViewById(R.id.race_detail_title_share));
            tapInDialog("QQ");
            waitFor(() -> "Shared".equals(latestToast()));
            assertEquals(server.getBaseUrl() + "/share/tournament/r1", ShareSDK.getPlatform(QQ.NAME).getLastShared().titleUrl);

            // Clears the toasts so the wait below sees the Moments share's own "Shared" toast, not
            // the one left by QQ.
            org.robolectric.shadows.ShadowToast.reset();
            tap(detail.findViewById(R.id.race_detail_title_share));
            tapInDialog("Moments");
            waitFor(() -> "Shared".equals(latestToast()));
        } finally {
            ShareSDK.setAccount(QQ.NAME, null, null, null);
            ShareSDK.setAccount(WechatMoments.NAME, null, null, null);
        }
    }

}
