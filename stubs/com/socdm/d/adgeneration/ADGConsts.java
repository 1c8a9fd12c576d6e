// Stand-in for the ADG banner SDK's constants (error codes).
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode { NEED_CONNECTION, EXCEED_LIMIT, NO_AD }
}
