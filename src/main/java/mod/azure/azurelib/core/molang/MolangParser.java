package mod.azure.azurelib.core.molang;

/**
 * The MoLang parser's name handling.
 */
public final class MolangParser {

    private static final String[][] PREFIXES = {
        {"v.", "variable."}, {"q.", "query."}, {"t.", "temp."}, {"c.", "context."}
    };

    private MolangParser() {
    }

    /**
     * Expands MoLang's short prefixes ({@code v.}, {@code q.}, {@code t.},
     * {@code c.}) to their long forms; other names are returned unchanged.
     */
    public static String normalizeName(String name) {
        for (String[] prefix : PREFIXES) {
            if (name.startsWith(prefix[0])) return prefix[1] + name.substring(prefix[0].length());
        }
        return name;
    }
}
