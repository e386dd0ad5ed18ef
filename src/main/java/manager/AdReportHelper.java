package manager;

import com.dortera.qiancamera.MintsApplication;
import com.dortera.qiancamera.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.schedulers.Schedulers;

/**
 * Reports a flow step (an AdReportManager.EventType name) to the server's reportPoint, as
 * {"point": name}. Nothing waits for the answer; a failure is only logged.
 */
public class AdReportHelper {

    public static void reportEvent(String point) {
        Map<String, Object> data = new HashMap<>();
        data.put("point", point);
        MintsApplication.getInstance().getApiService().reportPoint(data)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                }, LogUtils::e);
    }
}
