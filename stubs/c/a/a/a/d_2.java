package c.a.a.a;

import java.util.List;

/**
 * Stand-in for the Play Billing Library's purchases-updated listener.
 */
public interface d_2 {
    void b(int responseCode, List<c_2> purchases);
}
