// Stand-in for the ad SDK's error codes.
package com.nordelin.ads;

public enum ErrorCode {
	UNSPECIFIED, NETWORK_ERROR
}
