package com.galrelix.librairie.les3suisses.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Every backend URL and file name. Gson fills a fresh instance from url.json (field names are the
 * JSON keys); update() copies it into the singleton.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Bouquet {

    /**
     * Folder of the configuration files (url.json and the feeds) under a media base.
     */
    public static final String TEMPLATE_PATH = "/appmob/";

    private static final Bouquet instance = new Bouquet();

    // local values, never taken from the feed
    private String urlBaseMedia;
    private String urlFileName = "url.json";
    private String domaine;
    private String environnementFileName = "environnements.json";

    // file names, appended to the template
    private String menuFileName;
    private String wheezFileName;
    private String collectionsFileName;
    private String faqFileName;
    private String loaderFileName;
    private String appWidgetFileName;

    private String urlBaseNavigation;
    private String urlBaseSelfCare;
    private String urlBaseSelfCareComplet;
    private String urlBaseService;
    private String urlBaseTunnelCommande;
    private String urlPanier;
    private String urlNbArticlePanier;
    private String urlAjouterCodeAvantagePanier;
    private String urlMiniPanier;
    private String urlUserName;
    private String urlLogout;
    private String urlRecherche;
    private String urlWsRecherche;
    private String urlWsMixProduit;
    private String urlWsArborescence;
    private String urlWsPicalikeMagScan;
    private String urlWsPicalikeStreetScan;
    private String urlCgv;
    private String urlConditionsOffres;
    private String urlDpc;
    private String urlMentionsLegales;
    private String urlSc4eBenefits;
    private String urlSc4eFidelityCard;
    private String urlSc4eOffers;
    private String urlScAdressbook;
    private String urlScAidesEtServices;
    private String urlScEmail;
    private String urlScNewsletter;
    private String urlScOrders;
    private String urlScOrdersBack;
    private String urlScPassword;
    private String urlScProfile;

    public static Bouquet getInstance() {
        return instance;
    }

    public String getUrl3suissesTemplate() {
        return getUrl3suissesTemplate(urlBaseMedia);
    }

    public String getUrl3suissesTemplate(String urlMedia) {
        return urlMedia + TEMPLATE_PATH;
    }

    /**
     * Copies every value the feed gave (null ones are skipped) except the media base and the url
     * file name, which stay local.
     */
    public void update(Bouquet bouquet) {
        for (Field field : Bouquet.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || "urlBaseMedia".equals(field.getName()) || "urlFileName".equals(field.getName())) {
                continue;
            }
            try {
                Object value = field.get(bouquet);
                if (value != null) {
                    field.set(this, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
