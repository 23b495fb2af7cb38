/*
 * Declares no methods; ListenerHolder implements it.
 */
package business.solroza.model;

public interface MarkerModel {
}
