/*
 * Checks the defaults that IndicatorConfig hands to the setup screen and chart. It also checks
 * copy, copyFrom and resetToDefaults as used when a stored config is edited. defaultList holds one
 * unsaved config, with a null id, per type in type order 1 to 12, so index i holds type i + 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class IndicatorConfigTest {

    @Test
    public void defaultListFitsTheSetupScreenAndTheChart() {
        List<IndicatorConfig> list = IndicatorConfig.defaultList();
        assertEquals(12, list.size());
        for (int i = 0; i < list.size(); i++) {
            IndicatorConfig config = list.get(i);
            assertEquals(i + 1, config.type);
            assertNull(config.id);
            // The setup screen has level ranges only for these types, and MainActivity draws on the
            // main chart only types 2, 6, 9 and 10; a time marker exists only on an own chart.
            boolean levels = Arrays.asList(5, 7, 11).contains(config.type);
            // Both levels are set together, or neither is.
            assertEquals(levels, config.overbought != null && config.oversold != null);
            assertEquals(!Arrays.asList(2, 6, 9, 10).contains(config.type), config.hasOwnChart);
            // A marker is allowed only on a config with its own chart.
            assertFalse(config.showMarker && !config.hasOwnChart);
        }
        assertEquals(Arrays.asList(70, 30), Arrays.asList(list.get(4).overbought, list.get(4).oversold));
        assertEquals(Arrays.asList(80, 20), Arrays.asList(list.get(6).overbought, list.get(6).oversold));
        // For type 11 both levels are negative, with overbought still above oversold.
        assertEquals(Arrays.asList(-20, -80), Arrays.asList(list.get(10).overbought, list.get(10).oversold));
        // Index 2 is type 3, whose three periods print in parentheses.
        assertEquals("(12, 26, 9)", list.get(2).getParamsText());
        assertEquals("RSI (14)", list.get(4).getName() + " " + list.get(4).getParamsText());
    }

    @Test
    public void copyIsIndependentAndResetKeepsTheId() {
        IndicatorConfig stored = new IndicatorConfig(IndicatorConfig.STOCHASTIC);
        stored.id = IndicatorConfig.generateId();
        // Changes to the copy leave stored at its Stochastic defaults of period 14 and overbought
        // 80.
        IndicatorConfig edited = stored.copy();
        edited.period1 = 20;
        edited.overbought = 85;
        edited.showLowerLevel = false;
        edited.secondaryColor = 0xFF000000;
        assertEquals(Integer.valueOf(14), stored.period1);
        assertEquals(Integer.valueOf(80), stored.overbought);

        // copyFrom takes over every edited field. The id matches because edited was copied from
        // stored.
        stored.copyFrom(edited);
        assertEquals(Arrays.asList(edited.id, 20, 85, false, 0xFF000000),
                Arrays.asList(stored.id, stored.period1, stored.overbought, stored.showLowerLevel, stored.secondaryColor));

        // The type's defaults come back, but the id is kept, so the stored entry stays the same
        // entry.
        stored.resetToDefaults();
        assertEquals(Arrays.asList(edited.id, 14, 3, 3, 80, 20, true, true, stored.defaultColor(2)),
                Arrays.asList(stored.id, stored.period1, stored.period2, stored.period3, stored.overbought, stored.oversold,
                        stored.showUpperLevel, stored.showLowerLevel, stored.secondaryColor));
        assertNull(stored.color3);
        // Each generateId call yields a new id.
        assertNotEquals(stored.id, IndicatorConfig.generateId());
        assertTrue(IndicatorConfig.maxFor(IndicatorConfig.SMA) > 0);
    }
}
