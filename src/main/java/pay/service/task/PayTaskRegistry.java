/*
 * Holds two string-keyed maps, one of PayHandler objects and one of PayTask objects.
 */
package pay.service.task;

import java.util.HashMap;
import java.util.Map;

public class PayTaskRegistry {
    public Map<String, PayHandler> skuDetails = new HashMap<>();
    public Map<String, PayTask> purchases = new HashMap<>();
}
