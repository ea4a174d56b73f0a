package com.fennevio.fennevio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Map screen that shows unreported questions as pins. It also listens for location updates so it
 * can get a fix when the provider has no last known location.
 */
public class Home extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

    //Déclarer une nouvelle instance de la classe MarshMallowPermission
    MarshMallowPermission mmp = new MarshMallowPermission(this);
    /**
     * This stays null until a fix arrives or queryQuestions falls back to
     * Configs.DEFAULT_LOCATION.
     */
    Location currentLocation; //Déclarer la location actuelle
    LocationManager locationManager; //Déclarer une variable qui gerer la location du user
    ImageView tabAccountImg; //Déclarer l'ImageView représentant l'image du user sur le tableau de bord
    TextView titleTxt; //Déclarer la vue texte du titre
    RelativeLayout locServiceLayout;
    RelativeLayout infoLayout;
    GoogleMap mapView; //Déclarer un objet GoogleMap
    /**
     * Set only by a successful query; addPinsOnMap iterates it.
     */
    List<ParseObject> questionsArray; //Déclarer un tableau de ParseObjects (les questions)
    /**
     * Starts false to match the normal map type set in onMapReady. Each click of the map type
     * button flips it.
     */
    boolean mapIsSatellite = false; //Déclarer un BoleanType représentant le fait que la carte soit au format du satellite ou non

    /**
     * This runs each time the activity becomes visible again. For a registered user, that means
     * push registration and the question query run again on every return.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //On vérifie si un utilisateur est toujours connecté ou il est deconnecté
        if(ParseUser.getCurrentUser().getUsername() == null) { //C'est un utilisateur Anonyme
            // A user with no username goes to Intro. None of the registration or location steps
            // below run for them.
            startActivity(new Intent(this, Intro.class)); //On ouvre le formulaire d'authentification
        }else { //C'est un utilisateur enregistré

            //On enregistre l'appareil pour recevoir des notifications PUSH
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            //On ajoute a l'instance de la classe ParseInstallation courante l'attribut['GCMSenderId']
            installation.put("GCMSenderId", "YOUR_GCM_SENDER_ID");
            //On ajoute L'ObjectId de l'utilisateur courant comme attribut dans l'instance courante de la classe ParseInstallation
            installation.put("userID", ParseUser.getCurrentUser().getObjectId());
            // The installation carries the user's objectId and username alongside the sender id.
            installation.put("username", ParseUser.getCurrentUser().getUsername()); //On fait pareil pour son username
            //On sauvegarde l'instance de la classe ParseInstallation sur le cloud
            installation.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) Log.i("log-", "REGISTERED FOR PUSH NOTIFICATIONS!");
                    else Log.i("log-", e.getMessage());
                }
            });

            //On va chercher l'image du user dans Parse ou il est déjà enregistré
            Configs.getParseImage(tabAccountImg, ParseUser.getCurrentUser(), Configs.USER_AVATAR);
            //On vérifie si l'utilisateur a autorisé la position GPS
            if (!mmp.checkPermissionForLocation()) {

                // Without location permission, the questions are queried at once without waiting
                // for the permission answer. queryQuestions then centres on the default location.
                mmp.requestPermissionForLocation();

                //On masque la LocationServiceView d'erreurs
                locServiceLayout.setVisibility(View.INVISIBLE);
                // Interroger les questions que les users ont posés
                queryQuestions();
            } else {
                // With permission, the query waits until a location is available, either last
                // known or from the first update.
                getCurrentLocation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Bloquer l'application en mode portrait
        this.getSupportActionBar().hide(); //Masquer la bar standard noire (nous avons crrer un header personnalisé)
        //On connecte notre ImageView au fichier Xml
        tabAccountImg = (ImageView) findViewById(R.id.tabAccountImg);
        titleTxt = (TextView) findViewById(R.id.hTitleTxt);
        //On applique la police d'écriture du Titre
        titleTxt.setTypeface(Configs.titBlack);

        //On connecte nos layout aux fichier XMl correspondants
        locServiceLayout = (RelativeLayout) findViewById(R.id.locServiceLayout);
        // Both overlays start hidden. The location warning appears only when onLocationChanged
        // receives null, and the info panel appears only after a pin tap loads its question.
        locServiceLayout.setVisibility(View.INVISIBLE);
        infoLayout = (RelativeLayout) findViewById(R.id.hInfoLayout);
        infoLayout.setVisibility(View.INVISIBLE);

        //On connecte la carte au fichier XMl correspondant de la carte
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.hMapView);
        // The map arrives later in onMapReady. Until then mapView is null: the map type and locate
        // buttons do nothing, and pins of a query that ends first are added by onMapReady.
        mapFragment.getMapAsync(this);
        // On initialise les Maps
        MapsInitializer.initialize(this);

        //On connecte nos boutons du tableaux de bord au fichier XMl correspondant
        Button tab_two = (Button) findViewById(R.id.tab_two);
        Button tab_three = (Button) findViewById(R.id.tab_three);
        Button tab_four = (Button) findViewById(R.id.tab_four);

        //On ajoute le listener du premier bouton du tableau de bord
        tab_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Au clic de ce bouton on va vers la classe QuestionsList.class
                startActivity(new Intent(Home.this, QuestionsList.class));
            }
        });

        //Action du Listener du bouton de numero 2
        tab_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Au clic de ce bouton on va vers la classe AskQuestion.class
                startActivity(new Intent(Home.this, AskQuestion.class));
            }
        });
        //Action du Listener du bouton de numero 3
        tab_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Au clic du troisieme bouton on va vers la classe ActivityScreen.class
                startActivity(new Intent(Home.this, ActivityScreen.class));
            }
        });

        tabAccountImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Account.class));
            }
        });

        //Bouton Entrer dans les Paramétres
        Button esButt = (Button) findViewById(R.id.enterSettingsButt);
        esButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //On ouvre les paramètres des applications
                startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS),0);
            }
        });

        //Bouton fermé le status bar indiquant qu'on ne peut accéder aux position GPS
        Button dismissLocButt = (Button) findViewById(R.id.dismissLocServiceButt);
        dismissLocButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //On cache cette status bar si on clique sur le bouton fermer "X"
                locServiceLayout.setVisibility(View.INVISIBLE);
            }
        });

        //Basculer entre les vues dans la Map
        //On cherche le bouton correspondant à l'image
        Button mapTypeButt = (Button) findViewById(R.id.bBackButt);
        // The first click switches to satellite, and the second click returns to normal.
        mapTypeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapView == null) return; //La carte n'est pas encore prête
                //On inverse mapIsSatellite à chaque clic sur le bouton
                mapIsSatellite = !mapIsSatellite;
                if (mapIsSatellite) {
                    mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE); //On bascule en MAP_TYPE_SATELLITE (Carte satellite)
                } else {
                    mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL); //On bascule en MAP_TYPE_NORMAL (Carte normale)
                }
            }
        });

        //Le Bouton qui ferme la fenêtre de superposition de l'appercu infoLayout de la question sur la carte
        Button closeInfoButt = (Button) findViewById(R.id.infoCloseButt);
        closeInfoButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.setVisibility(View.INVISIBLE);
            }
        });

        //Le Bouton qui permet de recentrer la carte sur notre location
        Button pointLocButt = (Button) findViewById(R.id.aqSubmitButt);
        // Recentres only when a location and the map exist. This uses zoom 10, while loading pins
        // uses 8 and onMapReady uses 15.
        pointLocButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentLocation !=null && mapView != null) { //Si on a notre location on centre la carte dessus puis on zoome
                    //On récupére notre Latitude et Longitude
                    double latitude = currentLocation.getLatitude();
                    double longitude = currentLocation.getLongitude();
                    //Récuperer Notre Latitude et Longitude via un objet LatLng
                    LatLng latLng = new LatLng(latitude, longitude);
                    mapView.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    // moveCamera jumps to the point first. animateCamera then changes only the
                    // zoom and keeps that centre.
                    mapView.animateCamera(CameraUpdateFactory.zoomTo(10));
                }
            }
        });

        // Admob: Load the header banner
        AdView mAdView = (AdView) findViewById(R.id.admobBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


    }

    //Créer la méthode getCurrentLocation
    protected void getCurrentLocation() {
        //récuperer notre location via Criteria
        Criteria criteria = new Criteria();
        // Fine accuracy is requested together with low power; altitude and bearing are not needed.
        criteria.setAccuracy(Criteria.ACCURACY_FINE); //La précision du GPS recherchée
        criteria.setPowerRequirement(Criteria.POWER_LOW); //Faible consommation d'énergie
        criteria.setAltitudeRequired(false); //Indique si l'on besoin ou non de l'altitude
        criteria.setBearingRequired(false); //Indique si nous avons besoin de la direction

        //On récupère le gestionnaire de location
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //On récupére le meilleur service de location base sur nos critères
        String provider = locationManager.getBestProvider(criteria, true);
        //On implémente notre fonction si l'autorisation a accéder à la location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With every location service off there is no provider: it goes as a null fix does.
            if (provider == null) {
                onLocationChanged((Location) null);
                return;
            }
            // On récupére la dernière location connue
            currentLocation = locationManager.getLastKnownLocation(provider);
            if (currentLocation != null) { //Si on a reçu notre location actuelle
                //on masque la vue d'erreur du service de location
                locServiceLayout.setVisibility(View.INVISIBLE);
                // On appelle la fonction queryQuestions()
                queryQuestions();
            } else { //Sinon on demande des mises à jour de la location
                // Asks for updates every 1000 ms with no minimum distance. onLocationChanged
                // removes them after the first fix, so this acts as a one-shot request; onStop
                // removes them too, and onStart asks again.
                locationManager.requestLocationUpdates(provider, 1000L, 0.0F, this);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * The body runs only while a location permission is still granted. Otherwise the updates stay
     * registered and no query is made.
     */
    @Override
    public void onLocationChanged(Location location) {
        //On vérifie si les autorisations ont été garanties
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //On arrête les mises à jour de location
            locationManager.removeUpdates(this);
            currentLocation = location;

            if (currentLocation != null) { //Si on a reçu notre location actuelle
                //on masque la vue d'erreur du service de location
                locServiceLayout.setVisibility(View.INVISIBLE);
                // On appelle la fonction   queryQuestion()
                queryQuestions();
            } else { //Sinon on n'a pas réussi a reçu notre location actuelle
                //on affiche la LocationServiceView pour aviser le user qu'elle n'est pas activée
                locServiceLayout.setVisibility(View.VISIBLE);
                //On utilise la location par défaut
                currentLocation = new Location("provider");
                // A null fix shows the warning bar and then queries with the default location, so
                // pins still load.
                currentLocation.setLatitude(Configs.DEFAULT_LOCATION.latitude);
                currentLocation.setLongitude(Configs.DEFAULT_LOCATION.longitude);

                //On interroge les questions
                queryQuestions();
            }
        }
    }

    /**
     * Provider state changes are ignored; only onLocationChanged acts.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Shows a progress dialog, ensures a location exists, then loads every unreported question.
     * The dialog is hidden on both the success and error paths.
     */
    void queryQuestions() { //Permet de récupérer les questions posées par les utilisateurs
        Configs.showPD("Please wait", this); //La fonction showPD

        //Si on n'a pas de location actuelle on utilise la location par défaut
        if (currentLocation == null) {
            // The query itself has no location filter. currentLocation only feeds the camera
            // centring in addPinsOnMap.
            currentLocation = new Location("provider");
            currentLocation.setLatitude(Configs.DEFAULT_LOCATION.latitude);
            currentLocation.setLongitude(Configs.DEFAULT_LOCATION.longitude);
        }

        Log.i("log-", "LATITUDE: " + currentLocation.getLatitude()); //Les logs du demarrage de la queryQuestions

        //La requête des questions non signalées
        ParseQuery query = ParseQuery.getQuery(Configs.QUESTIONS_CLASS_NAME);
        // Questions flagged as reported never get a pin.
        query.whereEqualTo(Configs.QUESTIONS_IS_REPORTED, false);
        //Une fonction de recherche (Après la requête)
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) { //Si la requête a réussi
                    // Replaced wholesale on each successful query.
                    questionsArray = objects;

                    Configs.hidePD(); //Cacher ProgresDialog
                    addPinsOnMap(); //Ajouter un pin par question sur la carte
                } else { //Dans le cas d'une erreur
                    Configs.simpleAlert(e.getMessage(), Home.this); //On affiche l'erreur
                    Configs.hidePD();
                }
            }
        });
    }

    /**
     * Replaces the map's markers with one per question, using the geocoded city and country as
     * the snippet.
     */
    void addPinsOnMap() { //Ajouter les pins des questions sur la carte
        if (mapView == null) return; //onMapReady les ajoutera
        mapView.clear(); //On retire les pins d'une requête précédente
        //Pour chaque question du tableau
        for (int i = 0; i < questionsArray.size(); i++) {

            ParseObject qObj = questionsArray.get(i); //On recupére la question
            //On récupère la ParseGeoPoint associée à cette question
            ParseGeoPoint geoPoint = qObj.getParseGeoPoint(Configs.QUESTIONS_LOCATION);
            // Each question must carry a QUESTIONS_LOCATION geo point.
            double latitude = geoPoint.getLatitude();//On récupére la latitude
            double longitude = geoPoint.getLongitude();//On récupére la longitude

            //On récupère l'adresse à partir du geoPoint
            String cityCountryStr = "";
            // A blocking geocoder lookup runs once per question, with at most one result.
            try {
                //On crée une instance Geocoder avec la locale par défaut
                Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
                //Une liste d'adresses correspondant à la position
                List<Address> matches = geoCoder.getFromLocation(latitude, longitude, 1);

                // isPresent is checked only after the lookup. When it is false, or when an
                // IOException is thrown, the snippet stays an empty string.
                if (Geocoder.isPresent()) { //Si le Geocoder est disponible

                    if (matches.size() != 0) { //Récupérer l'adresse à partir du premier résultat

                        Address bestMatch = matches.get(0);
                        String city = bestMatch.getLocality(); // On récupère la ville
                        String country = bestMatch.getCountryName(); //On récupère le pays
                        // For example, locality "Lyon" and country "France" give "Lyon - France".
                        // A null locality gives "France".
                        cityCountryStr = (city != null ? city + " - " : "") + country; //On réalise la concatenation
                    } else {
                        // A lookup with no match shows "N/A".
                        cityCountryStr = "N/A";
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Geocoder not present!", Toast.LENGTH_SHORT).show();
                }

            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            //On ajoute le Pin correspondant à la question sur la Map
            mapView.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title(qObj.getString(Configs.QUESTIONS_QUESTION)) //Le contenu de la question
                    .snippet(cityCountryStr) //La ville et le pays
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))); //L'icone du pin


            // The camera is recentred inside the loop, once per question, always on the same point
            // at zoom 8.
            if (currentLocation!= null) {

                //récuperer mes Latitude et Longitude
                double lat = currentLocation.getLatitude();
                double lng = currentLocation.getLongitude();
                //On récupére cette Latitude et Longitude via un objet de la classe LatLng
                LatLng currentLatLng = new LatLng(lat, lng);
                //////Set the current user location as center in the map
                mapView.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                mapView.animateCamera(CameraUpdateFactory.zoomTo(8));
            }

            //On garde le dernier pin sélectionné pour lui rendre son icone normale
            final Marker[] previousMarker = new Marker[1];
            previousMarker[0] = null;

            //Listener sur chaque pin placé sur la Map
            mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    // The panel stays hidden until the tapped question and its author have loaded.
                    infoLayout.setVisibility(View.INVISIBLE); //On masque l'appercu de la question

                    String aQuestion = marker.getTitle(); //On récupère le texte de la question du pin
                    ParseQuery query = ParseQuery.getQuery(Configs.QUESTIONS_CLASS_NAME); //On cherche la question correspondante
                    // The pin is matched back to its question by text only. If several questions
                    // share that text, the first result is used.
                    query.whereEqualTo(Configs.QUESTIONS_QUESTION, aQuestion);
                    query.findInBackground(new FindCallback<ParseObject>() { //On recherche
                        @Override
                        public void done(final List<ParseObject> objects, ParseException error) {

                            // A question deleted or changed since the pins loaded finds nothing.
                            if(error == null && objects.size() != 0) {
                                //On remet l'icone normale sur le pin sélectionné précédemment
                                if(previousMarker[0] !=null) {
                                    // The previously selected pin gets its normal icon back before
                                    // the new one is highlighted, so only one pin shows as
                                    // selected.
                                    previousMarker[0].setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
                                }
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_selected)); //On met l'icone de pin sélectionné
                                previousMarker[0] = marker;

                                final ParseObject qObj = objects.get(0);//On récupére la question de ce pin
                                //On récupère l'utilisateur qui a posé la question
                                ParseObject userPointer = qObj.getParseObject(Configs.QUESTIONS_USER_POINTER);
                                // The author is fetched from the server only if the pointer is not
                                // already loaded.
                                userPointer.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject userPointer, ParseException e) {
                                        if(e == null) {

                                            //We cast the view we need in our Map's Info Div Frame
                                            TextView infoUsernameTxt = (TextView)findViewById(R.id.infoUsernameTxt);
                                            infoUsernameTxt.setTypeface(Configs.titSemibold);
                                            infoUsernameTxt.setText(userPointer.getString(Configs.USER_USERNAME));
                                            ImageView infoAvatarimg = (ImageView)findViewById(R.id.infoAvatarimg);
                                            Configs.getParseImage(infoAvatarimg, userPointer, Configs.USER_AVATAR); ////We fill out the view with a image

                                            //We cast the view we need in our Map's Info Div Frame
                                            TextView infoQuestionTxt = (TextView)findViewById(R.id.infoQuestionTxt);
                                            infoQuestionTxt.setTypeface(Configs.titRegular); //a Regular font
                                            infoQuestionTxt.setText(qObj.getString(Configs.QUESTIONS_QUESTION)); //We fill with the thext

                                            //We cast the view we need in our Map's Info Div Frame
                                            final Button infoViewQuestionButt = (Button)findViewById(R.id.infoViewQuestionButt);
                                            // The objectId is stored as the button text and read
                                            // back on click, so the click handler needs no
                                            // reference to qObj.
                                            infoViewQuestionButt.setText(qObj.getObjectId());
                                            //We add an onClick listener that opens the QuestionDetails activity
                                            infoViewQuestionButt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    String qObjectID = infoViewQuestionButt.getText().toString();
                                                    Intent i = new Intent(Home.this, QuestionDetails.class);
                                                    Bundle extras = new Bundle();
                                                    // QuestionDetails receives the id under the key
                                                    // "objectID".
                                                    extras.putString("objectID", qObjectID); //We pass the question's objectID
                                                    i.putExtras(extras);
                                                    startActivity(i); // start activity
                                                }
                                            });

                                            //We cast the view we need in our Map's Info Div Frame
                                            TextView infoCommTxt = (TextView)findViewById(R.id.infoCommentsTxt);
                                            infoCommTxt.setTypeface(Configs.titRegular);
                                            int comments = qObj.getInt(Configs.QUESTIONS_COMMENTS);
                                            infoCommTxt.setText(Configs.roundThousandsIntoK(comments));

                                            //We cast the view we need in our Map's Info Div Frame
                                            TextView infoViewsTxt = (TextView)findViewById(R.id.infoViewstxt);
                                            infoViewsTxt.setTypeface(Configs.titRegular);
                                            int views = qObj.getInt(Configs.QUESTIONS_VIEWS);
                                            infoViewsTxt.setText(Configs.roundThousandsIntoK(views));

                                            //We make the Map preview Top layer appear on the map
                                            infoLayout.setVisibility(View.VISIBLE);

                                        }else {
                                            Configs.simpleAlert(e.getMessage(), Home.this);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // Returning true consumes the tap. The map then neither opens its default info
                    // window nor moves the camera to the marker.
                    return true;
                }
            });
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
       // This may run before or after a location is known. Centring here happens only if one is
       // already set.
       mapView = googleMap;
        //On applique le type normal à notre carte si la location est autorisée
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // On active l'affichage de notre location sur la carte
            mapView.setMyLocationEnabled(true);
            // Normal type matches mapIsSatellite starting as false.
            mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            if (currentLocation != null) { //Si on a notre location on centre la carte dessus
                double latitude = currentLocation.getLatitude(); //Notre latitude
                double longitude = currentLocation.getLongitude(); //Notre longitude
                //Via un objet LatLng on vas recuperer notre courante latitude et longitude
                LatLng latLng = new LatLng(latitude, longitude);
                mapView.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                // Closest zoom of the screen, 15, is used when the map first opens on a known
                // location.
                mapView.animateCamera(CameraUpdateFactory.zoomTo(15)); //On zoome sur notre location actuelle
            }
        }
        //Les questions chargées avant la carte
        if (questionsArray != null) addPinsOnMap();
    }

}
