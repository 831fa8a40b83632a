/*
 * Friend record that Gson fills through the key constants and that Android can pass around as a
 * Parcelable. writeToParcel and the Parcel constructor must read and write the same sequence of
 * five strings then one int. Adding a field therefore means changing both, in the same position,
 * and CREATOR rebuilds instances through that constructor.
 */
package com.belririo.crapplication.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FriendModel implements Parcelable {
    public static final String ID = "cod_perfil";

    public static final String NAME = "nme_perfil";

    public static final String RELATIVE_IMAGE_PATH = "foto_perfil";

    public static final String IMAGE_PATH = "foto_perfil_full_path";

    public static final String CHAT_ID = "chat_id";

    public static final String DEVICE = "dispositivo";

    @SerializedName(ID)
    public String id;

    @SerializedName(NAME)
    public String name;

    @SerializedName(RELATIVE_IMAGE_PATH)
    public String relativeImagePath;

    @SerializedName(IMAGE_PATH)
    public String imagePath;

    @SerializedName(CHAT_ID)
    public String chatId;

    @SerializedName(DEVICE)
    public int device;

    public FriendModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later value.
     */
    protected FriendModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        relativeImagePath = in.readString();
        imagePath = in.readString();
        chatId = in.readString();
        device = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(relativeImagePath);
        dest.writeString(imagePath);
        dest.writeString(chatId);
        dest.writeInt(device);
    }

    public static final Creator<FriendModel> CREATOR = new Creator<FriendModel>() {
        @Override
        public FriendModel createFromParcel(Parcel in) {
            return new FriendModel(in);
        }

        @Override
        public FriendModel[] newArray(int size) {
            return new FriendModel[size];
        }
    };
}
