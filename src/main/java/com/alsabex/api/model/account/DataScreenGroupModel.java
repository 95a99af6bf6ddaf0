/*
 * A DataScreenModel that nests other DataScreenModel entries under a layout, title and subtitle,
 * so groups can form a tree of screen items.
 */
package com.alsabex.api.model.account;

import java.util.List;

public class DataScreenGroupModel extends DataScreenModel {
    public final List<DataScreenModel> mDataScreenModelList;
    public final DataScreenGroupLayout layout;
    public final String title;
    public final String subTitle;

    public DataScreenGroupModel(DataScreenStyle dataScreenStyle,
                                String deeplink,
                                DataScreenGroupLayout layout,
                                String title,
                                String subTitle,
                                List<DataScreenModel> dataScreenModels) {
        // After the superclass constructor runs, the inherited type is forced to
        // DataScreenType.group, and the inherited style and deeplink are set from the arguments.
        super();
        mDataScreenType = DataScreenType.group;
        mDataScreenStyle = dataScreenStyle;
        mDeeplink = deeplink;
        this.layout = layout;
        this.title = title;
        this.subTitle = subTitle;
        mDataScreenModelList = dataScreenModels;
    }
}
