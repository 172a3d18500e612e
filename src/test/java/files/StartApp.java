package files;

import android.content.Intent;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not a test (mvn test alone does not pick it up): Robolectric creates the
 * launcher activity comp_register with the farmer code given as -Dfarmercode and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), comp_register.class)
                .putExtra("farmercode", System.getProperty("farmercode"));
        comp_register screen = Robolectric.buildActivity(comp_register.class, intent).setup().get();
        System.out.println("Farmer code: " + screen.tvcode.getText());
        SpinnerAdapter subjects = screen.subjectspin.getAdapter();
        for (int i = 0; subjects != null && i < subjects.getCount(); i++) {
            System.out.println("Subject: " + subjects.getItem(i));
        }
    }
}
