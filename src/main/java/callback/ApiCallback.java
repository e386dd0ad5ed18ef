package callback;

import com.dortera.library.net.neterror.Throwable;

/**
 * The answer to one ApiClient call, on the main thread: onSuccess with the reply, then
 * onComplete; or onError alone.
 */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(Throwable e);

    public void onComplete() {
    }
}
