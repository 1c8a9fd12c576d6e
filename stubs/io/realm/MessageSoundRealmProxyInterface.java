// Stand-in for the interface Realm generates for model MessageSound.
package io.realm;

public interface MessageSoundRealmProxyInterface {
    String realmGet$created();
    Integer realmGet$deleted();
    Integer realmGet$id();
    String realmGet$modified();
    String realmGet$sound();
    String realmGet$sound_type();
    void realmSet$created(String created);
    void realmSet$deleted(Integer deleted);
    void realmSet$id(Integer id);
    void realmSet$modified(String modified);
    void realmSet$sound(String sound);
    void realmSet$sound_type(String sound_type);
}
