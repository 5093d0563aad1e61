package symeto.dayplanning.database;

/**
 * XmlTags class register xml tag names
 */
public class XmlTags
{

    
    /**
     * XML Tags for preferences
     */
    protected static final String[] TYPE_LABELS = new String[]
          {"T1", "T2", "T3", "T4", "T5"};
}
