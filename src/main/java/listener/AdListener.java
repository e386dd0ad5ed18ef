package listener;

/**
 * How a splash ad ended: closed by the user, or not shown at all.
 */
public interface AdListener {
    void onAdClose();

    void onAdError();
}
