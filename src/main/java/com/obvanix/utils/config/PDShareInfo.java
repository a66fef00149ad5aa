/*
 * Holds the parts of a share request: title, title link, text, image path, URL, comment, site and
 * site link, plus an integer share type and platform. ShareInfoType gives string key names that
 * match these parts. SHARE_OK, SHARE_FAILED and SHARE_CANEL give the integer outcomes 0, 1 and 2.
 * With the no-argument constructor every string stays null and both ints stay 0. The
 * seven-argument constructor leaves TitleUrl, Comment and Site null.
 */
package com.obvanix.utils.config;

/***
 * 用于存储分享文本的值
 *
 */
public class PDShareInfo {
	//以下设置支持哪些平台可分享，也可区分为哪个平台
        
   
        public static enum SharePlatform{
            /**
             * The SharePlatform field below is an int, not this enum, and nothing in this class
             * converts between the two.
             */
            TWITTER_WEIBO_PLATFORM
        }
        
	
        /**
         * Although the class isn't static, its members are compile-time constants, so they can be
         * read through the class name without a PDShareInfo instance.
         */
        public class ShareInfoType{
            public final static String SHARE_TITLE = "Title";
            public final static String SHARE_TITLEURL = "TitleUrl";
            public final static String SHARE_TEXT = "Text";
            public final static String SHARE_IMAGEPATH = "ImagePath";
            public final static String SHARE_URL = "Url";
            public final static String SHARE_COMMENT = "Comment";
            public final static String SHARE_SITE = "Site";
            public final static String SHARE_SITEURL = "SiteUrl";
            public final static String SHARE_TYPE       = "shareType";
            public final static String SHARE_SHAREPLATFORM = "sharePlatform";
            
        }
        
        public PDShareInfo(){}
        public final static int SHARE_OK = 0;
        public final static int SHARE_FAILED = 1;
        /**
         * The constant keeps the spelling CANEL; any code that refers to it must use that exact
         * name.
         */
        public final static int SHARE_CANEL = 2;
        

        /**
         * The argument order differs from the ten-argument constructor: url comes first and title
         * fourth. Since they are all Strings, swapping them still compiles.
         */
        public PDShareInfo(String url,String imagePath,String text,String title,int shareType,int setSharePlatform,String siteUrl){
            this.Url = url;
            this.ImagePath = imagePath;
            this.Text = text;
            this.Title = title;
            this.ShareType = shareType;
            this.SharePlatform = setSharePlatform;
            this.SiteUrl = siteUrl;
		
        }
        /**
         * Sets every field, so no field is left at its default.
         */
        public PDShareInfo(String title,String titleUrl,String text,String imagePath,String url,String comment,String site,String siteUrl,int shareType, int setSharePlatform){
                this.Title = title;
                this.TitleUrl = titleUrl;
                this.Text = text;
                this.ImagePath = imagePath;   
                this.Url = url;
                this.Comment=comment;
                this.Site = site;
                this.SiteUrl = siteUrl;
                
                this.ShareType = shareType;
                this.SharePlatform = setSharePlatform;

	}

	private String Title;
	private String TitleUrl;
	private String Text;
	private String ImagePath;
	private String Url;
	private String Comment;
	private String Site;
	private String SiteUrl;
        /**
         * The int is stored without any range check; any value is accepted.
         */
        private int   ShareType;//分享内容  
        private int   SharePlatform;//分享平台  
	

	/**
	 * Returns null, not "", for a field that no constructor or setter has filled.
	 */
	public String getTitle() {
		return Title;
	}

	public void setTitle(String mTitle) {
		this.Title = mTitle;
	}

	public String getTitleUrl() {
		return TitleUrl;
	}

	public void setTitleUrl(String mTitleUrl) {
		this.TitleUrl = mTitleUrl;
	}

	public String getText() {
		return Text;
	}

	public void setText(String mText) {
		this.Text = mText;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public void setImagePath(String mImagePath) {
		this.ImagePath = mImagePath;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String mUrl) {
		this.Url = mUrl;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String mComment) {
		this.Comment = mComment;
	}

	public String getSite() {
		return Site;
	}

	public void setSite(String mSite) {
		this.Site = mSite;
	}

	public String getSiteUrl() {
		return SiteUrl;
	}

	public void setSiteUrl(String mSiteUrl) {
		this.SiteUrl = mSiteUrl;
	}

        public int getShareType() {
            return ShareType;
        }

        public void setShareType(int ShareType) {
            this.ShareType = ShareType;
        }

        public int getSharePlatform() {
            return SharePlatform;
        }

        public void setSharePlatform(int SharePlatform) {
            this.SharePlatform = SharePlatform;
        }
        
    @Override
    public String toString() {
        // Unset string fields appear as the text null inside the quotes, e.g. Comment='null'.
        return "PDShareInfo{" + "Title='" + Title + "', TitleUrl='" + TitleUrl + "', Text='" + Text + "', ImagePath='" + ImagePath + "', Url='" + Url + "', Comment='" + Comment + "', Site='" + Site + "', SiteUrl='" + SiteUrl + "', ShareType=" + ShareType + ", SharePlatform=" + SharePlatform + '}';
    }
	
	
}
