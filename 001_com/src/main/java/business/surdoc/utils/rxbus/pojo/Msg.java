/*
 * Bus message: an int code plus any number of payload objects.
 */
package business.surdoc.utils.rxbus.pojo;

public class Msg {

    public int code;
    public Object[] objects;

    public Msg(int code, Object... objects) {
        this.code = code;
        this.objects = objects;
    }
}
