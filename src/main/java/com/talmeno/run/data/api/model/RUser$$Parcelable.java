/*
 * Parceler wrapper that carries an RUser through a Parcel. writeToParcel calls write with a fresh
 * IdentityCollection, and CREATOR calls read with another fresh one to rebuild the object. Each
 * object is written as an int identity followed by its fields the first time it is seen. A
 * repeated object is written as the identity alone, and read returns the instance already
 * registered under that identity.
 */
package com.talmeno.run.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RUser$$Parcelable implements Parcelable, ParcelWrapper<RUser> {
   public static final RUser$$Parcelable.UserParcelCreator CREATOR = new RUser$$Parcelable.UserParcelCreator();
   private RUser user;

   public RUser$$Parcelable(RUser user) {
      this.user = user;
   }

   public static RUser read(Parcel parcel, IdentityCollection identityMap) {
      int identity = parcel.readInt();
      RUser user;
      // A known identity points either at a finished object, which is reused, or at a slot that is
      // reserved but still being filled, which is treated as an instance loop.
      if(identityMap.containsKey(identity)) {
         if(identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
         }

         user = (RUser)identityMap.get(identity);
      } else {
         // The new object is registered under a freshly reserved slot before any of its fields are
         // read.
         identity = identityMap.reserve();
         user = new RUser();
         identityMap.put(identity, user);
         // Same field order as write.
         user.userId = parcel.readString();
         user.token = parcel.readString();
         user.nickName = parcel.readString();
         user.avatarUrl = parcel.readString();
         user.gender = parcel.readString();
         user.weight = parcel.readDouble();
         user.phoneNo = parcel.readString();
         user.qqKey = parcel.readString();
         user.weiboKey = parcel.readString();
         user.weixinKey = parcel.readString();
      }

      return user;
   }

   public static void write(RUser user, Parcel parcel, int flags, IdentityCollection identityMap) {
      // getKey gives -1 for an object not yet written in this identity map, so only the first
      // occurrence carries field data.
      int key = identityMap.getKey(user);
      if(key != -1) {
         parcel.writeInt(key);
      } else {
         parcel.writeInt(identityMap.put(user));
         parcel.writeString(user.userId);
         parcel.writeString(user.token);
         parcel.writeString(user.nickName);
         parcel.writeString(user.avatarUrl);
         parcel.writeString(user.gender);
         // weight is the only non-String field, so readDouble in read must sit at the matching
         // position.
         parcel.writeDouble(user.weight);
         parcel.writeString(user.phoneNo);
         parcel.writeString(user.qqKey);
         parcel.writeString(user.weiboKey);
         parcel.writeString(user.weixinKey);
      }

   }

   @Override
   public int describeContents() {
      // No file descriptors are written, so no content flags are reported.
      return 0;
   }

   @Override
   public RUser getParcel() {
      return this.user;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // Each top-level write or read starts its own identity map, so identities are shared only
      // within one parcel operation.
      write(this.user, parcel, flags, new IdentityCollection());
   }

   public static final class UserParcelCreator implements Creator<RUser$$Parcelable> {
      @Override
      public RUser$$Parcelable createFromParcel(Parcel parcel) {
         return new RUser$$Parcelable(RUser$$Parcelable.read(parcel, new IdentityCollection()));
      }

      @Override
      public RUser$$Parcelable[] newArray(int size) {
         return new RUser$$Parcelable[size];
      }
   }
}
