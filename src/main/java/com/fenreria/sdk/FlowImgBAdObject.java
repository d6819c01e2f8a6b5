/*
 * Ad data model whose fields are tagged with numeric FieldId ids and exposed through getters.
 * isValid accepts the ad only when it has at least one image, every image has a non-empty URL and
 * the parent class check also passes.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.fenreria.sdk.launch.model.FieldId;

public class FlowImgBAdObject extends AdObject {
    @FieldId(id = 1)
    private AdBody.Text title;

    @FieldId(id = 2)
    private AdBody.Social tag;

    @FieldId(id = 3)
    private AdBody.Button button;

    @FieldId(id = 4)
    private AdBody.Images images;

    @FieldId(id = 8)
    private AdBody.Text desc;

    @FieldId(id = 20)
    private AdBody.Text social;

    @FieldId(id = 21)
    private AdBody.AdChoices adChoices;

    @FieldId(id = 23)
    private AdBody.Sponsor sponsor;

    @Override
    public boolean isValid() {
        boolean valid = true;
        // A null images object, a null item array or zero items fail at once, before the URL loop.
        if (images == null || images.getItems() == null || images.getItems().length < 1) {
            return false;
        }
       //validate all images
        for (AdBody.Image image : images.getItems()) {
            if (TextUtils.isEmpty(image.getUrl())) {
                valid = false;
                break;
            }
        }
        // Because of the short-circuit &&, the parent check runs only when the image rules passed.
        return valid && super.isValid();
    }

    public AdBody.AdChoices getAdChoices() {
        return adChoices;
    }

    public AdBody.Button getButton() {
        return button;
    }

    public AdBody.Text getDesc() {
        return desc;
    }

    public AdBody.Images getImages() {
        return images;
    }

    public AdBody.Text getSocial() {
        return social;
    }

    public AdBody.Sponsor getSponsor() {
        return sponsor;
    }

    public AdBody.Social getTag() {
        return tag;
    }

    public AdBody.Text getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "FlowImgBAdObject(title=" + this.getTitle() + ", tag=" + this.getTag() + ", button=" + this.getButton() + ", images=" + this.getImages() + ", desc=" + this.getDesc() + ", social=" + this.getSocial() + ", adchoices=" + this.getAdChoices() + ", sponsor=" + this.getSponsor() + ")";
    }
}
