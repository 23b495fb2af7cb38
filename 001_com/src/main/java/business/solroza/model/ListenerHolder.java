/*
 * Stores a Listener supplied at construction; the Listener interface declares no methods.
 */
package business.solroza.model;

public class ListenerHolder implements MarkerModel {
    public interface Listener{
    }

    private Listener listener;
    public ListenerHolder(Listener listener){
        this.listener = listener;
    }

}
