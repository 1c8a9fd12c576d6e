/*
 * Holds one image record of a message as a Realm object with an integer primary key, an image
 * string, its type, a deleted flag and two timestamp strings. Every public getter and setter goes
 * through the realmGet$ and realmSet$ accessors, which a Realm proxy subclass overrides to reach
 * managed storage, while the plain fields serve unmanaged instances. A static lookup opens the
 * default Realm, finds the first record with a given id and closes that Realm again.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import io.realm.RealmObject;
import io.realm.MessageImageRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;

import java.io.Closeable;

/**
 * Model for response of image urls of message.
 */
public class MessageImage extends RealmObject implements MessageImageRealmProxyInterface {
  public static final String TAG = "MessageImage";
  public static final Companion Companion = new Companion(null);
  private String created;
  private Integer deleted;
  @PrimaryKey
  private Integer id;
  private String image;
  private String image_type;
  private String modified;

  public MessageImage() {
    // Mask 63 is binary 111111, one bit per field, so all six fields start null; Realm needs this
    // no-argument form to create instances.
    this(null, null, null, null, null, null, 63, null);
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public MessageImage(Integer id, String image, String image_type, Integer deleted, String created, String modified) {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // Values are stored through the realmSet$ accessors rather than the fields, so a proxy
    // instance writes them to its managed storage.
    realmSet$id(id);
    realmSet$image(image);
    realmSet$image_type(image_type);
    realmSet$deleted(deleted);
    realmSet$created(created);
    realmSet$modified(modified);
  }
  
  public MessageImage(Integer id, String image, String image_type, Integer deleted, String created, String modified, int mask, DefaultConstructorMarker marker) {
    // Bits 1, 2, 4, 8, 16 and 32 cover id, image, image_type, deleted, created and modified in
    // turn, and a set bit replaces that argument with null; mask 3, for example, nulls id and
    // image and keeps the rest. The marker is unused.
    this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? null : image, (mask & 4) != 0 ? null : image_type, (mask & 8) != 0 ? null : deleted, (mask & 16) != 0 ? null : created, (mask & 32) != 0 ? null : modified);
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }
  
  public final String getCreated() {
    return realmGet$created();
  }
  
  public final Integer getDeleted() {
    return realmGet$deleted();
  }
  
  public final Integer getId() {
    return realmGet$id();
  }
  
  public final String getImage() {
    return realmGet$image();
  }

  public static final MessageImage getImageByID(int item_id) {
    // Forwards to the companion lookup and returns null when no record has this id.
    return Companion.getImageByID(item_id);
  }
  
  public final String getImage_type() {
    return realmGet$image_type();
  }
  
  public final String getModified() {
    return realmGet$modified();
  }
  
  @Override
  public String realmGet$created() {
    return this.created;
  }
  
  @Override
  public Integer realmGet$deleted() {
    return this.deleted;
  }
  
  @Override
  public Integer realmGet$id() {
    return this.id;
  }
  
  @Override
  public String realmGet$image() {
    return this.image;
  }
  
  @Override
  public String realmGet$image_type() {
    return this.image_type;
  }
  
  @Override
  public String realmGet$modified() {
    return this.modified;
  }
  
  @Override
  public void realmSet$created(String created) {
    this.created = created;
  }
  
  @Override
  public void realmSet$deleted(Integer deleted) {
    this.deleted = deleted;
  }
  
  public void realmSet$id(Integer id) {
    this.id = id;
  }
  
  @Override
  public void realmSet$image(String image) {
    this.image = image;
  }
  
  @Override
  public void realmSet$image_type(String image_type) {
    this.image_type = image_type;
  }
  
  @Override
  public void realmSet$modified(String modified) {
    this.modified = modified;
  }
  
  public final void setCreated(String created) {
    realmSet$created(created);
  }
  
  public final void setDeleted(Integer deleted) {
    realmSet$deleted(deleted);
  }
  
  public final void setId(Integer id) {
    realmSet$id(id);
  }
  
  public final void setImage(String image) {
    realmSet$image(image);
  }
  
  public final void setImage_type(String image_type) {
    realmSet$image_type(image_type);
  }
  
  public final void setModified(String modified) {
    realmSet$modified(modified);
  }

  /**
   * クラスのコンパニオン定義
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * 画像IDからdb上のモデル情報を取得
     */
    public final MessageImage getImageByID(int item_id) {
      // Opens the default Realm for this lookup only; closeFinally below closes it after the
      // return value is computed or after a failure, adding any close error to the first one.
      Closeable realm = Realm.getDefaultInstance();
      Throwable error = null;
      try {
        // Returns the first MessageImage whose id equals item_id, or null if none matches; id is
        // the primary key, so at most one can match.
        return ((Realm) realm).where(MessageImage.class).equalTo("id", Integer.valueOf(item_id)).findFirst();
      } catch (Throwable caught) {
        error = caught;
        throw caught;
      } finally {
        CloseableKt.closeFinally(realm, error);
      }
    }
  }
}
