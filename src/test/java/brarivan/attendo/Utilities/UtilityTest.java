/*
 * Pins down two of Utility's string checks: which email addresses pass, and which CPD hour values
 * count as whole quarter hours.
 */
package brarivan.attendo.Utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilityTest {

    @Test
    public void emailDomainsMayHoldHyphensButMustEndInALetterLabel() {
        assertTrue(Utility.EmailValidator("ann.lee@my-host.example"));
        assertFalse(Utility.EmailValidator("ann.lee@my-host"));
        assertFalse(Utility.EmailValidator("ann lee@host.example"));
    }

    @Test
    public void cpdHoursComeInQuarters() {
        assertTrue(Utility.checkCPDvalidity("1.5"));
        assertTrue(Utility.checkCPDvalidity("1.75"));
        assertFalse(Utility.checkCPDvalidity("1.3"));
        // 1.125 is refused like 1.3 because only multiples of 0.25 pass, as 1.5 and 1.75 above
        // show.
        assertFalse(Utility.checkCPDvalidity("1.125"));
    }
}
