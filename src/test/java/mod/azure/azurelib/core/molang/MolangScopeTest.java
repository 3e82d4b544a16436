/*
 * Checks MolangScope's variable store and MolangArray. The short "v." form, the long "variable."
 * form and a bare name (here capitalised) all reach one variable, which is kept under the long
 * form. Numbers and objects are stored apart, and a number given as an object goes to the numbers.
 * A variable can also be reached by a numeric slot. The current scope can be swapped and falls
 * back to GLOBAL when set to null, and arrays wrap out-of-range indices.
 */
package mod.azure.azurelib.core.molang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class MolangScopeTest {

    @Test
    void shortAndLongNamesShareOneVariableAndObjectsAreHeld() {
        MolangScope scope = new MolangScope();
        // Set under the short form, then read back under the long form and a bare capitalised
        // name.
        scope.set("v.speed", 3);
        assertEquals(3, scope.get("variable.speed"));
        assertEquals(3, scope.get("Speed"));
        // The snapshot uses long-form keys and double values.
        assertEquals(Collections.singletonMap("variable.speed", 3.0), scope.snapshot());

        // null reads as 0.0, and strings print quoted.
        MolangArray array = MolangArray.of(1, null, "abc");
        scope.setObject("variable.name", "wolf");
        scope.setObject("v.list", array);
        assertEquals("wolf", scope.getObject("name"));
        // The same array instance is held, not a copy.
        assertSame(array, scope.objectSnapshot().get("variable.list"));
        // Objects stay out of the number snapshot.
        assertFalse(scope.snapshot().containsKey("variable.name"));
        assertEquals("[1.0, 0.0, 'abc']", array.toString());

        // A number given as an object is stored as a plain number.
        scope.setObject("name", 2);
        // Storing 2 as an object removes "wolf" from the objects and sets the number.
        assertNull(scope.getObject("name"));
        assertEquals(2, scope.get("name"));

        // slot maps the long name to a number that get and remove accept.
        int slot = MolangScope.slot(MolangScope.variableName("speed"));
        scope.remove(slot);
        assertFalse(scope.isSet("v.speed"));
        // A removed slot reads 0.
        assertEquals(0, scope.get(slot));
        // clear empties the objects as well as the numbers.
        scope.clear();
        assertFalse(scope.isSet("list"));
        assertTrue(scope.objectSnapshot().isEmpty());
    }

    @Test
    void currentScopeFallsBackToGlobal() {
        MolangScope scope = new MolangScope();
        // setCurrent returns the scope it replaced, GLOBAL at first.
        assertSame(MolangScope.GLOBAL, MolangScope.setCurrent(scope));
        assertSame(scope, MolangScope.current());
        // Setting null returns the scope that was current, and current() falls back to GLOBAL, so
        // the test ends with GLOBAL current again.
        assertSame(scope, MolangScope.setCurrent(null));
        assertSame(MolangScope.GLOBAL, MolangScope.current());
    }

    @Test
    void wrappedIndicesReadAsDocumented() {
        MolangArray array = MolangArray.ofNumbers(4, 5, 6);
        // With three elements, both -1 and 3 read the first element, 4.0.
        assertEquals(4.0, array.getWrapped(-1));
        assertEquals(4.0, array.getWrapped(3));
        // An empty array reads 0.0 at index 2.
        assertEquals(0.0, MolangArray.of().getWrapped(2));
        // 1e12 is past int range, yet it still wraps to 1 (10¹² mod 7 = 1).
        assertEquals(1, MolangArray.wrapIndex(1e12, 7));
    }
}
