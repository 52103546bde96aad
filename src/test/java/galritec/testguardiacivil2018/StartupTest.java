package galritec.testguardiacivil2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartupTest extends AppTestBase {
    @Test
    public void withoutNetworkShowsMaintenanceScreenAndRetry() {
        networkOff();
        launch(null);
        assertEquals(View.VISIBLE, activity.maintenanceLayout.getVisibility());
        assertTrue(activity.titleText.getText().toString().startsWith("Su dispositivo no tiene acceso a internet"));
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
    }
}
