// Stand-in for the Kingdee platform's ErExpandServiceFacade: the expense module's extension services; none is installed here, so every call answers "-1".
package kd.fi.er.business.expand;

public class ErExpandServiceFacade {
    private static final ErExpandServiceFacade INSTANCE = new ErExpandServiceFacade();

    public static ErExpandServiceFacade get() {
        return INSTANCE;
    }

    public Object invokeExtService(String service, String method, Object[] args, Class<?>[] types) {
        return "-1";
    }
}
