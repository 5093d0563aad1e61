package symeto.dayplanning.database;

/**
 * X class register xml tag names
 */
public class X
{

    
    /**
     * XML Tags for preferences
     */
    protected static final String[] TYPE_LABELS = new String[]
          {"T1", "T2", "T3", "T4", "T5"};
}
