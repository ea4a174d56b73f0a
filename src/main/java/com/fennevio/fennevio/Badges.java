package com.fennevio.fennevio;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen listing every badge, with one row per entry of Configs.badgesDescriptionArray. Each row
 * shows the description and the image of the same position.
 */
public class Badges extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badges);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Bloquer l'application en mode portrait
        this.getSupportActionBar().hide(); //Masquer la bar standard noire (nous avons crrer un header personnalisé)
        //On récupére les éléments de l'interface
        TextView titleTxt = (TextView) findViewById(R.id.bTitleTxt);
        //On applique la police d'écriture
        titleTxt.setTypeface(Configs.titBlack);
        //On appelle la fonction setupBadgesListView()
        setupBadgesListView();
        //On Ajouter le listener sur le bouton Retour de l'interface
        Button backButt = (Button) findViewById(R.id.bBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void setupBadgesListView() {
        //On initie une liste des descriptions des badges
        final List<String> badgesArray = new ArrayList<String>(Arrays.asList(Configs.badgesDescriptionArray));
        ListView aList = (ListView) findViewById(R.id.bBadgesListView); //On sélectionne notre liste
        //On crée notre propre adaptateur
        class ListAdapter extends BaseAdapter {
            private Context context;

            public ListAdapter(Context context, List<String> objects) {
                this.context = context;
            }

            @Override
            public View getView(int position, View cell, ViewGroup parent) {
                //Si cette cellule est null
                if(cell == null) {
                    //on gonfle la vue à partir du fichier XML représentant notre cellule
                    cell = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_badge, null);
                }

                //On ajoute les descriptions dans les cellules
                TextView descTxt = (TextView) cell.findViewById(R.id.cbDescriptionTxt);
                // The font and text are set on every call, not only on inflation. A recycled cell
                // still holds the text of the row it showed before.
                descTxt.setTypeface(Configs.titRegular);
                // Rows read the badgesArray captured from the enclosing method, indexed by the
                // same position as the image.
                descTxt.setText(badgesArray.get(position));

                //On affiche les images correspondantes des levels dans les cellules
                ImageView anImg = (ImageView) cell.findViewById(R.id.cbBadgeImg); //On cible d'abord l'ImageView
                //Récupérer l'identifiant de la ressource à partir de son nom via la fonction getResources()
                String imageName = "b_level" + position;
                // The drawable name is built from the row position: row 0 gives "b_level0", and
                // row 3 gives "b_level3". getIdentifier returns 0 when no drawable has that name.
                int resID = getResources().getIdentifier(imageName, "drawable", getPackageName());
                //On ajoute cette Image dans l'ImageView
                anImg.setImageResource(resID);

                return cell;
            }

            @Override
            public int getCount() { //Retourne la taille de la ListView
                // One row per description, so an empty array gives an empty list.
                return badgesArray.size();
            }

            @Override
            public Object getItem(int position) { //Retourne l'objet par l'index 'position'
                return badgesArray.get(position);
            }

            @Override
            public long getItemId(int position) { //Retourne la position comme identifiant
                // The position doubles as the id. It stays stable only while the list is not
                // reordered.
                return position;
            }

        }

        //On ajoute un adapateur à la liste
        aList.setAdapter(new ListAdapter(this, badgesArray));
    }
}
