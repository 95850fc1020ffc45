package com.oblelio.example;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.oblelio.fusionsdk.SdkTest;
import com.oblelio.fusionsdk.payment.jyoupay.MainPaymentActivity;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Runs the example game under Robolectric against the stand-in server (stubs/server), playing
 * Android's part: it starts each screen the SDK asks for. The KKUU login screen logs in as a
 * guest, since nothing is saved, then the game's payment opens the payment screen.
 */
public class ExampleRun extends SdkTest {

    @Test
    public void run() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        startedActivity(game, ObleLioSDKAcitivity.class);
        waitFor("the payment screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        MainPaymentActivity payment = startedActivity(game, MainPaymentActivity.class);
        for (String tag : new String[]{"jy_paytype_product_tv", "jy_paytype_number_tv", "jy_paytype_value_tv"}) {
            System.out.println("[payment screen] " + ((TextView) tagged(payment, tag)).getText());
        }
    }
}
