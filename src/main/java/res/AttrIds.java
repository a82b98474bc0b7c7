package res;

import smart.calculator.gallerylock.R;

/**
 * The attributes of TemplateView (declare-styleable TemplateView).
 */
public abstract class AttrIds {
    public static int[] templateView = R.styleable.TemplateView;
    public static int templateViewType = R.styleable.TemplateView_templateViewType;
}
