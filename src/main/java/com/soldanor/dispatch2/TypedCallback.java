/*
 * Pairs a Class token with a Callback for that type, and forwards a ServiceBase to the callback
 * after an unchecked cast.
 */
package com.soldanor.dispatch2;

public class TypedCallback<Type extends ServiceBase>{
    public final Class<Type> type;
    public final Callback<Type> listener;

    public TypedCallback(Class<Type> type, Callback<Type> listener) {
        this.type = type;
        this.listener = listener;
    }
    
    @SuppressWarnings("unchecked")
    void dispatch(ServiceBase n) throws ServiceException{
        try{
            // A null listener makes dispatch do nothing.
            if (listener != null)
                listener.call((Type)n);
        }catch(ServiceException ex){
            throw rethrow(ex);
        }
    }

    private static ServiceException rethrow(ServiceException ex) {
        return ex;
    }
}
