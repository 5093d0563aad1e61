/*
 * Lists generated arrays of attribute identifiers for styleable groups, plus index constants that
 * point into the RecyclerView array.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903087, 2130903599};
    public static final int[] FontFamily = {2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903499, 2130903508, 2130903509, 2130903510, 2130904173};
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientColorItem = {16843173, 16844052};
    /**
     * Twelve attribute ids; the RecyclerView_ constants below give the position of each one, from
     * 0 to 11.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130903459, 2130903460, 2130903461, 2130903462, 2130903463, 2130903608, 2130903902, 2130903954, 2130903965};
    public static final int RecyclerView_android_clipToPadding = 0x00000001;
    public static final int RecyclerView_android_descendantFocusability = 0x00000002;
    /**
     * Orientation sits at index 0 though it is declared after two others, so read these constants
     * as positions, not as a sorted sequence.
     */
    public static final int RecyclerView_android_orientation = 0x00000000;
    public static final int RecyclerView_fastScrollEnabled = 0x00000003;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000004;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000005;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000006;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000007;
    public static final int RecyclerView_layoutManager = 0x00000008;
    public static final int RecyclerView_reverseLayout = 0x00000009;
    /**
     * For example, spanCount is 0x0a, that is 10, so its value comes from the eleventh entry of
     * the RecyclerView array.
     */
    public static final int RecyclerView_spanCount = 0x0000000a;
    public static final int RecyclerView_stackFromEnd = 0x0000000b;
}
