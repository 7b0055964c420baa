// Stand-in for the Tapjoy SDK: a failed content request (the stand-in's network always fills).
package com.tapjoy;

public class TJError {
}
