/*
 * Generic BaseView sub-interface that declares no methods of its own.
 */
package business.solroza.view3;

public interface ListView<T> extends BaseView<T> {
}
