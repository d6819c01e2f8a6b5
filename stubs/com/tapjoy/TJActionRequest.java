// Stand-in for Tapjoy's action request (purchase and reward requests of a placement's content).
package com.tapjoy;

public interface TJActionRequest {
}
