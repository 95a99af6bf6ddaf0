package com.alsabex.api.model.account;

/**
 * Event on a feed page: its id, image and metadata (likes, date, description, purchase); the
 * screen type is always event.
 */
public class DataScreenEventModel extends DataScreenModel {
    public final String id;
    public final String imageBackground;
    public final DataScreenMetaDataModel mDataScreenMetaDataModel;

    public DataScreenEventModel(String id,
                                DataScreenStyle dataScreenStyle,
                                String deeplink,
                                String imageBackground,
                                DataScreenMetaDataModel dataScreenMetaDataModel) {
        super();
        mDataScreenType = DataScreenType.event;
        mDataScreenStyle = dataScreenStyle;
        mDeeplink = deeplink;
        this.id = id;
        this.imageBackground = imageBackground;
        this.mDataScreenMetaDataModel = dataScreenMetaDataModel;
    }
}
