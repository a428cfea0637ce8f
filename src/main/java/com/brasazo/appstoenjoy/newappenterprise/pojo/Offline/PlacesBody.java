/*
 * Pairs a token string with a list of UploadPlaceEntity records. The list is kept by reference,
 * not copied, in the constructor and in the setter.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Offline;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;

import java.util.List;

public class PlacesBody {
    String idToken;
    List<UploadPlaceEntity> places;

    public PlacesBody(String idToken, List<UploadPlaceEntity> places) {
        this.idToken = idToken;
        this.places = places;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public List<UploadPlaceEntity> getPlaces() {
        return places;
    }

    public void setPlaces(List<UploadPlaceEntity> places) {
        this.places = places;
    }
}
