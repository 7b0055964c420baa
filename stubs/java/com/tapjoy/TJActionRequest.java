// Stand-in for the Tapjoy SDK: a purchase or reward request from content (the stand-in makes none).
package com.tapjoy;

public interface TJActionRequest {
}
