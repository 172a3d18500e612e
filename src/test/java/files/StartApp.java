package files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test (mvn test alone does not pick it up): Robolectric creates the
 * launcher activity comp_register with the farmer code given as -Dfarmercode and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // The farmer code comes only from -Dfarmercode and is passed unchanged as the farmercode
        // extra.
        comp_register screen = ComplaintTest.open(System.getProperty("farmercode")).get();
        System.out.println("Farmer code: " + screen.tvcode.getText());
        for (String subject : ComplaintTest.subjects(screen)) System.out.println("Subject: " + subject);
    }
}
