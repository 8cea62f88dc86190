/*
 * A ParamsBase whose putParam stores through the superclass put and returns this, so calls chain;
 * the overriding put routes there too.
 */
package print.io;

public class FluentParams extends ParamsBase {

    public FluentParams() {
    }

    public FluentParams putParam(String key, Object val) {
        super.put(key, val);
        return this;
    }

    @Override
    public ParamsBase put(String key, Object val) {
        return putParam(key, val);
    }

}
