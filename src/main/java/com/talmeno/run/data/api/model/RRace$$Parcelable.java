/*
 * Lets an RRace travel through an Android Parcel by writing its fields one by one, then building a
 * new RRace from them in the same order. An IdentityCollection tracks the instances already
 * handled in one pass, so a repeat is written as just its key and read back as the same object.
 * writeToParcel and the CREATOR each start a fresh collection per top-level object. The field
 * order in read must stay identical to the order in write.
 */
package com.talmeno.run.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RRace$$Parcelable implements Parcelable, ParcelWrapper<RRace> {
   /**
    * Android finds the creator through a public static field named CREATOR, so this name must not
    * change.
    */
   public static final RRace$$Parcelable.RaceParcelCreator CREATOR = new RRace$$Parcelable.RaceParcelCreator();
   private RRace race;

   public RRace$$Parcelable(RRace race) {
      this.race = race;
   }

   /**
    * Reads a leading int. A key already in the map returns the existing instance, while a key that
    * is only reserved means that object is still being built; this is treated as a loop and
    * throws. Otherwise the read key is discarded and a fresh one reserved, which relies on writer
    * and reader assigning keys in the same order. The new object is registered before its fields
    * are read, so nested references back to it can resolve.
    */
   public static RRace read(Parcel parcel, IdentityCollection identityMap) {
      int identity = parcel.readInt();
      RRace race;
      if(identityMap.containsKey(identity)) {
         if(identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
         }

         race = (RRace)identityMap.get(identity);
      } else {
         identity = identityMap.reserve();
         race = new RRace();
         identityMap.put(identity, race);
         // Each read must match the type and position of its write below: joinPeopleCount is an
         // int first, then startLoc a string, and so on.
         race.joinPeopleCount = parcel.readInt();
         race.startLoc = parcel.readString();
         race.distance = parcel.readDouble();
         race.locationsStr = parcel.readString();
         race.joinDeadTime = parcel.readLong();
         race.courseLocationsStr = parcel.readString();
         race.cycling = parcel.readString();
         race.cover = parcel.readString();
         race.endLoc = parcel.readString();
         race.price = parcel.readDouble();
         race.name = parcel.readString();
         race.isNeedIdCard = parcel.readString();
         race.startTime = parcel.readLong();
         race.id = parcel.readString();
         race.state = parcel.readString();
         race.runing = parcel.readString();
         race.desc = parcel.readString();
      }

      return race;
   }

   public static void write(RRace race, Parcel parcel, int flags, IdentityCollection identityMap) {
      // getKey gives -1 for an instance not yet written. put then assigns its key, which is
      // written first so that read can match it.
      int key = identityMap.getKey(race);
      if(key != -1) {
         parcel.writeInt(key);
      } else {
         parcel.writeInt(identityMap.put(race));
         parcel.writeInt(race.joinPeopleCount);
         parcel.writeString(race.startLoc);
         parcel.writeDouble(race.distance);
         parcel.writeString(race.locationsStr);
         parcel.writeLong(race.joinDeadTime);
         parcel.writeString(race.courseLocationsStr);
         parcel.writeString(race.cycling);
         parcel.writeString(race.cover);
         parcel.writeString(race.endLoc);
         parcel.writeDouble(race.price);
         parcel.writeString(race.name);
         parcel.writeString(race.isNeedIdCard);
         parcel.writeLong(race.startTime);
         parcel.writeString(race.id);
         parcel.writeString(race.state);
         parcel.writeString(race.runing);
         parcel.writeString(race.desc);
      }

   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public RRace getParcel() {
      return this.race;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      write(this.race, parcel, flags, new IdentityCollection());
   }

   public static final class RaceParcelCreator implements Creator<RRace$$Parcelable> {
      @Override
      public RRace$$Parcelable createFromParcel(Parcel parcel) {
         return new RRace$$Parcelable(RRace$$Parcelable.read(parcel, new IdentityCollection()));
      }

      @Override
      public RRace$$Parcelable[] newArray(int size) {
         return new RRace$$Parcelable[size];
      }
   }
}
