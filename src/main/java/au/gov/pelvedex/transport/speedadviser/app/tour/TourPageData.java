/*
 * Immutable holder for one tour page's title, body text and picture resource id, all fixed at
 * construction.
 */
package au.gov.pelvedex.transport.speedadviser.app.tour;

public class TourPageData {

	private final String title;
	private final String body;
	private final int pictureResId;

	public TourPageData (String title, String body, int pictureResId) {
		this.title = title;
		this.body = body;
		this.pictureResId = pictureResId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getBody() {
		return body;
	}

	public int getPictureResId() {
		return pictureResId;
	}
	

    /**
     * Appends only the title to Object's default identity string.
     */
    @Override
	public String toString() {
    	
        return super.toString() + 
        		" title=" + title;
	}
	

}
