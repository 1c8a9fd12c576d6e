// Stand-in for the VAMP SDK's player error codes.
package jp.obnotia.vamp.player;

public enum PlayerError {
    SERVER_ERROR, CACHE_SERVICE_ERROR, UNSPECIFIED
}
