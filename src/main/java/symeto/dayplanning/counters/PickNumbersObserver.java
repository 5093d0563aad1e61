package symeto.dayplanning.counters;

/**
 * Each counter reports with its own id so one observer can serve several wheels.
 */
public interface PickNumbersObserver {
    // interface generique dont l'indice identifie le counter courant
    String displayedValue(int idCounter, int value);
    void onValueChanged(int idCounter, int value) ;
    void onWrapWheel(int idCounter, boolean up) ;
}
