/*
 * Runs a side-scrolling game in which the player drags a ball up and down to pass through gaps
 * between pairs of walls and collect stars while the walls scroll left. onCreate wires up the
 * views, ads and a Handler loop that fires every 25 ms; each tick rebuilds hit rectangles, checks
 * star and wall collisions, recycles walls that left the screen and moves everything left by
 * speed. The start/pause button, onTouch, onHit and onReset all steer that loop only through the
 * shared pause, start and end flags and the indice/indice2 cursors. onHit ends a round and stores
 * the high score in SharedPreferences, and onReset restarts it, showing an interstitial every
 * third death.
 */
package com.synera.rodrigo.pizzaiolo;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener{

    /**
     * Four wall views form two top/bottom pairs, two stars (one per pair), and seven Rect slots: 0
     * is the current star, 1 the ball, and 2 to 5 the walls.
     */
    private static final int COLUNAS = 4;
    private static final int STARS = 2;
    private static final int RECTS = 7;

    private AdView bannerAd;
    private InterstitialAd otherAd;

    private ImageView iv, parede,parede2,paredeb,paredeb2,touch,star,star2;
    /**
     * These initializers run while the view fields are still null, so onCreate fills both arrays
     * again after findViewById.
     */
    private ImageView paredes[]={parede,paredeb, parede2,paredeb2};
    private ImageView starArray[]={star,star2};
    private ImageButton bpausa;
    private ImageView logo;
    private ImageView imgPlacar;
    private ImageView hScore;

    /**
     * Ticks per second of the game loop; the Handler delay is 1000 / FPS = 25 ms.
     */
    private final int FPS=40;
    private int directionX=-1;
    private int speed=20;
    private float factor,factor2;

    private TextView stars;
    private int score=0;
    private String strScore;
    /**
     * flagS blocks a star from scoring more than once while the ball overlaps it, until its pair
     * is recycled; collisions with walls count only while flagV is false.
     */
    private boolean flagS=false,flagV=false;

    private RelativeLayout bgElement;

    private Point screen= new Point();
    private Rect [] rects = new Rect[RECTS];
    /**
     * pause starts true so the loop idles until the first button press; start marks that the first
     * press must still size and place the pieces; end is set by onHit and means the next press
     * resets.
     */
    private boolean pause=true,start=true;
    /**
     * indice selects the wall pair nearest to being recycled (0 or 2) and indice2 the matching
     * star (0 or 1).
     */
    private int indice=0,indice2=0;
    private boolean end = false;
    private int deaths = 0;
    private Handler h;
    private MediaPlayer mp;
    private Runnable r;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // When the interstitial is closed, the next one is requested and the round is reset, so
        // the close is what resumes play after the ad.
        otherAd = new InterstitialAd(this);
        otherAd.setAdUnitId("YOUR_AD_UNIT_ID");
        otherAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                onReset();
            }
        });
        requestNewInterstitial();


        bannerAd=(AdView)findViewById(R.id.adBanner);
        AdRequest ad = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        bannerAd.loadAd(ad);
        Display display =getWindowManager().getDefaultDisplay();
        display.getSize(screen);
        logo=(ImageView)findViewById(R.id.logo);

        bgElement=(RelativeLayout)findViewById(R.id.container); //Fundo





        imgPlacar = (ImageView) findViewById(R.id.placar);


        iv=(ImageView)findViewById(R.id.iv); //Bola
        iv.setVisibility(View.GONE);

        touch=(ImageView)findViewById(R.id.touch);
        touch.setVisibility(View.GONE);

        parede=(ImageView)findViewById(R.id.parede);
        parede.setVisibility(View.GONE);
        paredeb=(ImageView)findViewById(R.id.paredeb);
        paredeb.setVisibility(View.GONE);
        parede2=(ImageView)findViewById(R.id.parede3);
        parede2.setVisibility(View.GONE);
        paredeb2=(ImageView)findViewById(R.id.parede4);
        paredeb2.setVisibility(View.GONE);
        bpausa=(ImageButton)findViewById(R.id.pause);

        // The walls are ordered as two pairs: indices 0 and 1 are the top and bottom of the first
        // pair, 2 and 3 of the second.
        paredes[0]=parede;
        paredes[1]=paredeb;
        paredes[2]=parede2;
        paredes[3]=paredeb2;

        for(int i=0;i<RECTS;i++)
            rects[i]=new Rect();

        star=(ImageView)findViewById(R.id.star);
        star.setVisibility(View.GONE);
        star2=(ImageView)findViewById(R.id.star2);
        star2.setVisibility(View.GONE);
        starArray[0]=star;
        starArray[1]=star2;


        stars=(TextView)findViewById(R.id.score);
        hScore=(ImageView)findViewById(R.id.hscore);

        // The stored best score is shown on the start screen; it is 0 when nothing has been saved
        // yet.
        SharedPreferences prefs = getSharedPreferences("highScore",MODE_PRIVATE);
        int restoredScore = prefs.getInt("key",0);
        stars.setText(Integer.toString(restoredScore)); //tela inicial da aplicação


        bgElement.setOnTouchListener(this);

        bpausa.setImageResource(R.drawable.start);

        bpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: after a death the press resets; on the first press the game is laid
                // out; otherwise it toggles pause and shows the banner only while paused.
                if (end == false) {
                    if (start) {
                        bannerAd.setVisibility(View.GONE);

                        //ABAIXO: RESPONSIVIDADE DOS ELEMENTOS
                        factor = (float) screen.x / 1080;
                        // Sizes are scaled from a 1080x1920 design; on a 720x1280 screen factor is
                        // 0.667, speed becomes 13 and the ball 66x66.
                        factor2 = (float) screen.y / 1920;
                        speed = (int) (20 * factor);


                        int image_width = (int) (100 * factor);
                        int image_height = (int) (100 * factor2);

                        iv.getLayoutParams().height = image_height;
                        iv.getLayoutParams().width = image_width;
                        iv.requestLayout();

                        image_width = (int) (162 * factor);
                        image_height = (int) (975 * factor2);

                        for (int i = 0; i < COLUNAS; i++) {
                            paredes[i].getLayoutParams().height = image_height;
                            paredes[i].getLayoutParams().width = image_width;
                            paredes[i].requestLayout();
                        }

                        image_width = (int) (75 * factor);
                        image_height = (int) (75 * factor2);

                        for (int i = 0; i < STARS; i++) {
                            starArray[i].getLayoutParams().height = image_height;
                            starArray[i].getLayoutParams().width = image_width;
                            starArray[i].requestLayout();

                        }


                        //ABAIXO: MOBILIDADE DE ELEMENTOS
                        for (int i = 0; i < 2; i++)
                            paredes[i].setX(1047 * factor);

                        // The second pair starts 600 design pixels behind the first, which keeps
                        // the two pairs evenly spaced as they scroll.
                        for (int i = 2; i < 4; i++)
                            paredes[i].setX(1647 * factor);

                        starArray[0].setX(1047 * factor);

                        starArray[1].setX(1647 * factor);




                        //ABAIXO: ELEMENTOS VISIVEIS APÓS CLICAR NO BOTÃO
                        for (int i = 0; i < COLUNAS; i++)
                            paredes[i].setVisibility(View.VISIBLE);

                        for (int i = 0; i < STARS; i++)
                            starArray[i].setVisibility(View.VISIBLE);


                        iv.setVisibility(View.VISIBLE);

                        stars.bringToFront();

                        bpausa.bringToFront();
                        iv.bringToFront();


                        stars.setText(Integer.toString(0));
                        bpausa.setImageResource(R.drawable.pause);
                        logo.setVisibility(View.GONE);
                        hScore.setVisibility(View.GONE);
                        touch.setVisibility(View.VISIBLE);

                        // The touch hint disappears after 1250 ms unless the round has already
                        // ended.
                        Handler touchTime = new Handler();
                        touchTime.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (end == false)
                                    touch.setVisibility(View.GONE);
                            }
                        }, 1250);
                        //FIM DA AÇÃO AO CLICAR NO BOTÃO DE INICIALIZAÇÃO DA APLICAÇÃO.


                        start = false;
                    } else if (pause != true) {
                        bannerAd.setVisibility(View.VISIBLE);
                        bpausa.setImageResource(R.drawable.start); //PAUSE
                    } else {
                        bannerAd.setVisibility(View.GONE);
                        bpausa.setImageResource(R.drawable.pause); //START
                    }
                    // This runs after the first-press branch too, so pause flips from its initial
                    // true to false and the loop starts moving things.
                    pause = (pause != true) ? true : false;
                } else {
                    bpausa.setImageResource(R.drawable.pause);
                    onReset();
                }

            }
        });







        h =new Handler();
        mp = MediaPlayer.create(getApplicationContext(),R.raw.beep);
        r = new Runnable() {public void run() {

            if(pause!=true) {

                // Positions are read once per tick so the recycle step can overwrite them and the
                // moves at the end apply from these values.
                final int x[] = {(int) paredes[0].getX(), (int) paredes[1].getX(), (int) paredes[2].getX(), (int) paredes[3].getX()};
                final int xstar[] = {(int) starArray[0].getX(), (int) starArray[1].getX()};
                //Ambos os arrays saõ com locais de posicionamentos dos objetos em pixels baseados na resolução nativa da tela


                //ABAIXO: RECTS RECEBEM OS CONTORNOS DOS BLOCOS BASEANDO-SE NA POSIÇÃO COM RELAÇÃO À TELA, SUAS DIMENSÕES ETC.
                int location[] = {0, 0};

                starArray[indice2].getLocationInWindow(location);
                // Only the current star and the current wall pair get fresh outlines; the other
                // pair is far enough right that it is not tested.
                rects[0].set(location[0], location[1], location[0] + starArray[indice2].getWidth(), location[1] + starArray[indice2].getHeight());

                iv.getLocationInWindow(location);
                rects[1].set(location[0], location[1], location[0] + iv.getWidth(), location[1] + iv.getHeight());

                // With indice 0 this fills rects 2 and 3 from walls 0 and 1; with indice 2 it
                // fills rects 4 and 5 from walls 2 and 3.
                for (int i = indice + 2; i < indice + COLUNAS; i++) { //incrementa os contornos dos blocos para definir a borda (limite) do objeto
                    paredes[i - 2].getLocationInWindow(location);
                    rects[i].set(location[0], location[1], location[0] + paredes[i - 2].getWidth(), location[1] + paredes[i - 2].getHeight());
                }

               //FIM DA ATRIBUIÇÃO DOS CONTORNOS NOS RECTS


                //ABAIXO: COLISÕES
                if (rects[0].intersect(rects[1]) && flagS != true) {
                    mp.start();
                    iv.setImageResource(R.drawable.bolanova2);
                    // Each star collected grows the ball by one pixel in both directions, for
                    // example 100 to 101.
                    iv.getLayoutParams().height = iv.getHeight() + 1;
                    iv.getLayoutParams().width = iv.getWidth() + 1;
                    iv.requestLayout();

                    score++;

                    strScore = String.format("%d", score);
                    stars.setText(strScore);
                    starArray[indice2].setVisibility(View.GONE);

                    Handler bonusTime = new Handler();
                    // The ball flashes a different image for 50 ms; the end check keeps the
                    // dead-ball image set by onHit from being replaced.
                    bonusTime.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (end != true)
                                iv.setImageResource(R.drawable.bolanova);
                        }
                    }, 50);


                    flagS = true;

                    // Every sixth point adds 2 to the speed until it reaches 50 or more; from 20,
                    // score 6 gives 22 and score 90 gives 50.
                    if (score % 6 == 0 && speed < 50)
                        speed += 2;

                }

                // A pair is recycled once it has moved fully past the left edge plus a 10 pixel
                // margin.
                if (x[indice] <= -paredes[0].getWidth() - 10) { //SAIU PELA EXTREMIDADE ESQUERDA

                    int novox = (int) (1047 * factor);

                    x[indice] = novox;
                    x[indice + 1] = novox; // MOVEM AS PAREDES DE VOLTA PRA DIREITA

                    xstar[indice2] = novox;

                    // The top wall is lifted by a random amount up to its height and the bottom
                    // wall is placed the same amount above the bottom edge, so the gap between
                    // them always has the same size and only its height on screen varies.
                    float randomdeltay = (float) (paredes[0].getHeight() * Math.random());

                    paredes[indice].setX(x[indice]);
                    paredes[indice + 1].setX(x[indice + 1]);

                    paredes[indice].setY(-randomdeltay);
                    paredes[indice + 1].setY(bgElement.getHeight() - randomdeltay);


                    starArray[indice2].setX(xstar[indice2]);

                    int coords[] = {0, 0};
                    int coords2[] = {0, 0};
                    int origin[] = {0, 0};

                    paredes[indice + 1].getLocationOnScreen(coords2);
                    paredes[indice].getLocationOnScreen(coords);
                    bgElement.getLocationOnScreen(origin);

                    // yteto is the top of the bottom wall and yparedet the bottom of the top wall,
                    // both relative to the container; the star is placed at a random height
                    // between them, stopping two star heights short of the bottom wall.
                    int yteto = coords2[1] - origin[1];
                    int yparedet = coords[1] - origin[1] + paredes[0].getHeight();

                    float randomy = (float) ((yteto - star.getHeight()*2 - yparedet) * Math.random()) + yparedet;

                    starArray[indice2].setY(randomy);

                    // The star collected in the last pass becomes visible again and flagS is
                    // cleared, so it can score on its next pass.
                    if (flagV != true)
                        starArray[indice2].setVisibility(View.VISIBLE);

                    if (flagS == true)
                        flagS = false;

                    // indice alternates 0, 2, 0 and indice2 alternates 0, 1, 0, handing collision
                    // checks to the other pair.
                    if (indice + 2 < 3) {
                        indice += 2;
                        indice2 += 1;
                    } else {
                        indice = 0;
                        indice2 = 0;
                    }
                }

                // Both walls of the current pair are tested against the ball; either hit ends the
                // round through onHit.
                colisao(rects[1], rects[indice + 2]);
                colisao(rects[1], rects[indice + 3]);



                // Every piece moves left by speed pixels per tick, 20 pixels at factor 1, which is
                // 800 pixels per second at 40 ticks.
                for (int i = 0; i < COLUNAS; i++)
                    paredes[i].setX(x[i] + (speed * directionX));

                starArray[0].setX(xstar[0] + (speed * directionX));
                starArray[1].setX(xstar[1] + (speed * directionX));


            }

            // Reposts itself every 25 ms (1000/40) whether or not the game is paused, until
            // onDestroy. Pause only skips the body.
            h.postDelayed(this, 1000 / FPS);

    }};
            h.post(r);
    }

    @Override
    protected void onDestroy() {
        // The loop is removed before the player is released so no later tick can start the
        // released MediaPlayer.
        h.removeCallbacks(r);
        mp.release();
        super.onDestroy();
    }




    float y=0;
    float lastTouch = 0;

    /**
     * Touches move the ball vertically by the finger's change in raw Y, only while a round is
     * running; the event is always consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if(pause!=true&&end==false){


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentY = event.getRawY();
                float dy = currentY - lastTouch;
                y=iv.getY();//posição atual da bola, usada para checar se ela continua dentro da tela
                // A move that would push the ball past the top or bottom of the container is
                // dropped, but lastTouch is still updated, so that part of the drag is lost; with
                // the ball at y 100, a drag of -150 leaves it at 100.
                if(y+dy<0||y+dy>(bgElement.getHeight()-iv.getHeight())){
                    //fora dos limites da tela: a bola não se move
                }
                else{
                    iv.setY(y+dy);
                }
                lastTouch = currentY;
                break;

            case MotionEvent.ACTION_UP:
            default:
                break;
                }
    }

        return true;
    }

    /**
     * Any overlap ends the round, as long as flagV is false.
     */
    public void colisao(Rect rect, Rect rect2){

        if(rect.intersect(rect2)&&flagV!=true){
            onHit(score);
        }

    }

    /**
     * The score parameter carries the field's value when called from colisao, and deaths counts
     * toward the interstitial shown in onReset.
     */
    public void onHit(int score){
        deaths++;
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.bringToFront();
        bpausa.bringToFront();
        iv.setImageResource(R.drawable.bolanova3);
        iv.bringToFront();

        bpausa.setImageResource(R.drawable.refresh) ;
        // Setting pause makes the loop skip its body and end makes the next button press call
        // onReset.
        pause=true;
        end = true;

        final TextView highscore = (TextView) findViewById(R.id.highS);
        final TextView finalscore = (TextView) findViewById(R.id.finalscore);

        SharedPreferences prefs = getSharedPreferences("highScore",MODE_PRIVATE);
        int oldscore=prefs.getInt("key",0);

        // The stored best is replaced only by a strictly higher score, and commit writes it before
        // the score board is filled, so the board always shows the best including this round.
        if(score>oldscore) {
            SharedPreferences.Editor editor = getSharedPreferences("highScore", MODE_PRIVATE).edit();
            editor.putInt("key", score);
            editor.commit();
            oldscore=score;
        }
        String OS = String.format("%d", oldscore);
        String NS = String.format("%d", score);


        highscore.setText(OS);
        finalscore.setText(NS);

        imgPlacar.setVisibility(View.VISIBLE);
        imgPlacar.bringToFront();
        finalscore.setVisibility(View.VISIBLE);
        finalscore.bringToFront();
        highscore.setVisibility(View.VISIBLE);
        highscore.bringToFront();

    }

    public void onReset(){
        // The interstitial is shown once deaths reaches 3 and an ad has loaded. Its close
        // listener calls onReset again, which then takes the else branch because deaths is 0.
        if(otherAd.isLoaded()&&deaths>=3){
            deaths=0;
            otherAd.show();
        }
        else {
            String NS = String.format("%d", 0);
            score = 0;

            stars.setText(NS);

            bannerAd.setVisibility(View.GONE);

            // Walls and stars go back to their starting columns; their heights keep their last
            // random offsets.
            for (int i = 0; i < 2; i++)
                paredes[i].setX(1047 * factor);

            for (int i = 2; i < 4; i++)
                paredes[i].setX(1647 * factor);


            starArray[0].setX(1047 * factor);
            starArray[1].setX(1647 * factor);


            // A star that was collected but not yet recycled is made visible again so the first
            // pass can score.
            if (flagS == true) {
                starArray[indice2].setVisibility(View.VISIBLE);
                flagS = false;
            }

            int[] coords2 = {0, 0};
            // The outlines of the pair indice currently points at are refreshed from the moved
            // walls before both cursors go back to the first pair.
            for (int i = indice + 2; i < indice + COLUNAS; i++) {
                paredes[i - 2].getLocationInWindow(coords2);
                rects[i].set(coords2[0], coords2[1], coords2[0] + paredes[i - 2].getWidth(), coords2[1] + paredes[i - 2].getHeight());
            }

            indice = 0;
            indice2 = 0;
            // Speed and ball size are restored to their scaled starting values, undoing the
            // increases and growth of the last round.
            speed = (int) (20 * factor);
            final TextView highscore = (TextView) findViewById(R.id.highS);
            final TextView finalscore = (TextView) findViewById(R.id.finalscore);
            imgPlacar.setVisibility(View.GONE);
            finalscore.setVisibility(View.GONE);
            highscore.setVisibility(View.GONE);
            iv.setImageResource(R.drawable.bolanova);
            int image_width = (int) (100 * factor);
            int image_height = (int) (100 * factor2);


            iv.getLayoutParams().height = image_height;
            iv.getLayoutParams().width = image_width;
            iv.requestLayout();
            iv.bringToFront();

            // Clearing pause and end lets the next tick run the game at once; no second button
            // press is needed.
            pause = false;
            end = false;
        }

    }
    /**
     * Each request is built with the test device set, and the listener in onCreate calls this
     * again after every close so a new ad is loading for the next third death.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

    otherAd.loadAd(adRequest);
    }

}
