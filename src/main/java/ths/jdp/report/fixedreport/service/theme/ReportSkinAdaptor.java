/*
 * Maps a project skin, parsed from a string at construction or set later, to the date control
 * style name and date group width used for reports; with no skin set, both methods fall back to
 * their defaults.
 */
package ths.jdp.report.fixedreport.service.theme;

import ths.jdp.core.enums.ProjectSkinEnum;
import ths.jdp.core.skin.SkinAdaptor;

/**
 * 报表皮肤适配器
 */
public class ReportSkinAdaptor implements SkinAdaptor {
    private ProjectSkinEnum skin;
    
    public ReportSkinAdaptor(String skin) {
        this.skin = ProjectSkinEnum.getSkinByStr(skin);
    }
    
    @Override
    public String getDateStyle() {
        String dateStyle = "default";
        // A null skin is checked first because switching on a null enum would throw.
        if (skin == null) {
            return dateStyle;
        }
        // SKIN_VIEW_UI gives "twoer", SKIN_5_0 gives "five", and any other skin keeps "default".
        switch (skin) {
        
            case SKIN_VIEW_UI: {
                dateStyle = "twoer";
                break;
            }
            
            case SKIN_5_0: {
                dateStyle = "five";
                break;
            }
            default:
                break;
        }
        return dateStyle;
    }

    @Override
    public String getDateGroupStyle(String defaultWidth) {
        String width = defaultWidth;
        if (skin == null) {
            return width;
        }
        // Only SKIN_5_0 overrides the width, to "39%"; any other skin returns the caller's value
        // unchanged, so "50%" stays "50%".
        switch (skin) {
            case SKIN_5_0: {
                width = "39%";
                break;
            }
            default:
                break;
        }
        return width;
    }

    public ProjectSkinEnum getSkin() {
        return skin;
    }

    /**
     * Passing null makes both getters return their defaults.
     */
    public void setSkin(ProjectSkinEnum skin) {
        this.skin = skin;
    }

}
