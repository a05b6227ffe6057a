/*
 * Holds the promotion image addresses and their link-file addresses in one shared object that is
 * created on first use. The cross-promotion screens copy these fields in their field initializers,
 * so a change made here reaches only screens built after it.
 */
package com.milavia.happybirthday.photoframes.activities;

public class CrossUrls {
    private static CrossUrls instance;

    public String backScreenJsonUrl="https://cross.promo.example/frames/crossbackscreen.json";

    /**
     * Each image address pairs with the link file of the same number, and vertical and horizontal
     * entries with the same number share one link file.
     */
    public String verticalImage1Url="https://cross.promo.example/frames/crossver1.jpg";
    public String verticalLink1Url="https://cross.promo.example/frames/urlcross1.txt";
    public String verticalImage2Url="https://cross.promo.example/frames/crossver2.jpg";
    public String verticalLink2Url="https://cross.promo.example/frames/urlcross2.txt";
    public String verticalImage3Url="https://cross.promo.example/frames/crossver3.jpg";
    public String verticalLink3Url="https://cross.promo.example/frames/urlcross3.txt";

    public String horizontalImage1Url="https://cross.promo.example/frames/crosshori1.jpg";
    public String horizontalLink1Url="https://cross.promo.example/frames/urlcross1.txt";
    public String horizontalImage2Url="https://cross.promo.example/frames/crosshori2.jpg";
    public String horizontalLink2Url="https://cross.promo.example/frames/urlcross2.txt";
    public String horizontalImage3Url="https://cross.promo.example/frames/crosshori3.jpg";
    public String horizontalLink3Url="https://cross.promo.example/frames/urlcross3.txt";

    private CrossUrls(){}

    /**
     * The first call creates the object, and every later call returns that same one.
     */
    public static CrossUrls getInstance(){
        if (instance == null){
            instance= new CrossUrls();
        }
        return instance;
    }

}
