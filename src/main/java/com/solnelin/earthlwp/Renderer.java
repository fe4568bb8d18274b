/*
 * Builds and drives a Rajawali live-wallpaper scene: a textured Earth with cloud and atmosphere
 * shells, a Moon, a Sun with a corona, and a star sphere around them, all lit by one directional
 * light. initScene creates each body and then starts its looping rotation, so each animate call
 * there must follow the init call that assigns its sphere. Touch events turn horizontal drags into
 * a camera angle in mXDegrees. onRender then either records the latest drag step or, after
 * release, keeps adding a shrinking step, and places the camera on a circle of radius zoomFactor
 * around the origin.
 */
package com.solnelin.earthlwp;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import org.rajawali3d.animation.Animation;
import org.rajawali3d.animation.Animation3D;
import org.rajawali3d.animation.RotateAroundAnimation3D;
import org.rajawali3d.animation.RotateOnAxisAnimation;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.methods.SpecularMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Etc1Texture;
import org.rajawali3d.materials.textures.NormalMapTexture;
import org.rajawali3d.materials.textures.SpecularMapTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.renderer.RajawaliRenderer;

public class Renderer extends RajawaliRenderer {

	/**
	 * Camera orbit radius; also sizes the star sphere (zoomFactor+1 = 6) and the Moon
	 * (zoomFactor/20 = 0.25), so changing it rescales the scene.
	 */
	public float zoomFactor = 5;
	float xpos = 0;
	float ypos = 0;
	float xStartPos = 0;
	float yStartPos = 0;
	float mXDegrees = 0;
	float mYDegrees = 0;

	/**
	 * One full Earth turn in milliseconds; the cloud and Moon periods are derived from it.
	 */
	long animSpeed = 252000;
	
	/**
	 * Direction of the directional light, reused in initSun to place the Sun sphere on the side
	 * the light comes from.
	 */
	double lightXpos=0.1f;
	double lightYpos=0.1f;
	double lightZpos=-1.0f;
	
	Sphere earthSphere, cloudSphere, atmoSphere, skyBoxSphere;
	DirectionalLight light;
	int maxTextureSize;	
	public Renderer(Context context) {
		super(context);		
	}

	@Override
	protected void initScene() {		
		// Fixed at 3379, so initEarth always takes its first branch and loads the 4k day and cloud
		// textures.
		maxTextureSize=3379;
		
		light = new DirectionalLight(lightXpos, lightYpos, lightZpos);
		light.setColor(1.0f, 1.0f, 1.0f);
		light.setPower(1.4f);
		getCurrentScene().addLight(light);
		
		
		// The camera aims at the origin, where the Earth sits; setCamera(0) then puts it at (0, 0,
		// 5).
		getCurrentScene().getCamera().enableLookAt();		
		getCurrentCamera().setLookAt(0,0,0);
		setCamera(0);
		
		// Order matters: animateEarth and animateMoon bind to earthSphere, cloudSphere and
		// moonSphere, which only the preceding init calls assign.
		createSkyBox();
		initEarth();
		animateEarth();
		initMoon();
		animateMoon();

		initSun();
	}
	
	private void createSkyBox(){	//milkyway
		Texture diff=new Texture("skyBoxDiff", new Etc1Texture("skyBoxDiffetc1", R.raw.milkyway4k, null));
		Material skyBoxMaterial = new Material();
		// Radius 6 encloses the camera orbit of radius 5; double-siding lets the inner faces show
		// from inside, and colour influence 0 leaves only the texture.
		skyBoxSphere = new Sphere(zoomFactor+1, 12, 12);
		skyBoxSphere.setDoubleSided(true);					
		skyBoxMaterial.setColorInfluence(0);		
		try {
			skyBoxMaterial.addTexture(diff);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		skyBoxSphere.setMaterial(skyBoxMaterial);			
		getCurrentScene().addChild(skyBoxSphere);
	}
	
	private void animateEarth(){
		Animation3D anim = new RotateOnAxisAnimation(Vector3.Axis.Y, 0, -360);
		anim.setDurationMilliseconds(animSpeed);
		anim.setRepeatMode(Animation.RepeatMode.INFINITE);
		anim.setTransformable3D(earthSphere);

		getCurrentScene().registerAnimation(anim);
		anim.play();
		
		Animation3D anim2 = new RotateOnAxisAnimation(Vector3.Axis.Y, 0, -360);  	//60400ms szybciej niż earth	
		// 252000 - 60400 = 191600 ms per turn, so the cloud shell spins faster than the surface
		// and drifts over it.
		anim2.setDurationMilliseconds(animSpeed-60400);
		anim2.setRepeatMode(Animation.RepeatMode.INFINITE);
		anim2.setTransformable3D(cloudSphere);

		getCurrentScene().registerAnimation(anim2);
		anim2.play();
		}
	
	private void initSun(){
		try{		
			sunSphere=new Sphere(0.4f,18,18);
			// Slightly larger than the Sun (0.43 vs 0.4) and transparent, so it reads as a yellow
			// glow around it.
			sunCoronaSphere=new Sphere(0.43f,18,18);
			
			Texture diff=new Texture("sunDiffuse", new Etc1Texture("sunDiffuseetc1", R.raw.sundiffuse, null));	
					
			// With the light values this is (0.1, 0.1, 6): -(5+1) * -1.0 puts the Sun on the +Z
			// side, about as far out as the star sphere.
			sunSphere.setPosition(lightXpos, lightYpos, -(zoomFactor+1)*lightZpos);
			sunCoronaSphere.setPosition(lightXpos, lightYpos, -(zoomFactor+1)*lightZpos);
			
			Material sunMaterial=new Material();		
			sunMaterial.enableLighting(true);
			sunMaterial.addTexture(diff);			//SUNTEXTURE
			sunMaterial.setColorInfluence(0f);	
			sunSphere.setMaterial(sunMaterial);
			
			Material sunCoronaMaterial=new Material();		
			//---coronaprops---start				
			sunCoronaMaterial.setAmbientColor(0xFFFFDB00);                                
			sunCoronaMaterial.setAmbientIntensity(1.0f, 1.0f, 1.0f);
			sunCoronaMaterial.setColor( 0xFFFFDB00);
			sunCoronaMaterial.setColorInfluence(0.3f);
			sunCoronaMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
			sunCoronaMaterial.setSpecularMethod(new SpecularMethod.Phong());                                                      
			//---coronaprops---end	
			sunCoronaMaterial.enableLighting(true);
			sunCoronaSphere.setTransparent(true);
			sunCoronaSphere.setMaterial(sunCoronaMaterial);
			
			getCurrentScene().addChild(sunSphere);			
			getCurrentScene().addChild(sunCoronaSphere);			
		} 
		catch (ATexture.TextureException e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Public spheres for Sun, Moon and corona; moonSphere is assigned in initMoon before any
	 * texture loading.
	 */
	public Sphere sunSphere, moonSphere, sunCoronaSphere;
	private void animateSun(){
		RotateAroundAnimation3D sunRotAnim=new RotateAroundAnimation3D(new Vector3(0, 0, 0), Vector3.Axis.X, 20);
		sunRotAnim.setRepeatMode(Animation.RepeatMode.REVERSE_INFINITE);
		sunRotAnim.setDurationMilliseconds(365*(animSpeed));
		sunRotAnim.setTransformable3D(sunSphere);
		sunRotAnim.getTransformable3D().setLookAt(0,0,0);

		getCurrentScene().registerAnimation(sunRotAnim);		
		sunRotAnim.play();
	}
	
	private void initEarth() {
		try {
			Texture earthTextureDay=null;
			Texture earthTextureClouds=null;			
			// Picks texture resolution from maxTextureSize: above 3000 gives 4k, 2000 or more
			// gives 2k, and the last branch also gives 2k. The specular and normal maps below are
			// always 2k.
			if(maxTextureSize>3000){	//4096
				earthTextureDay = new Texture("Diff", new Etc1Texture("earthDiffuseetc1", R.raw.earthdiffuse4k, null));
				earthTextureClouds = new Texture("earthClouds", new Etc1Texture("earthCloudssetc1", R.raw.earthclouds4k, null));	
			}
			else if(maxTextureSize>=2000){		//2048
				earthTextureDay = new Texture("Diff", new Etc1Texture("earthDiffuseetc1", R.raw.earthdiffuse2k, null));
				earthTextureClouds = new Texture("earthClouds", new Etc1Texture("earthCloudssetc1", R.raw.earthclouds2k, null));	
			}
			else if(maxTextureSize<2000){
				earthTextureDay = new Texture("Diff", new Etc1Texture("earthDiffuseetc1", R.raw.earthdiffuse2k, null));
				earthTextureClouds =  new Texture("earthClouds", new Etc1Texture("earthCloudssetc1", R.raw.earthclouds2k, null));
			}
			
			SpecularMapTexture earthSpecular = new SpecularMapTexture("earthSpecular", new Etc1Texture("earthSpecularetc1", R.raw.earthspecular2k, null));
			NormalMapTexture earthNormal = new NormalMapTexture("earthNormal", new Etc1Texture("earthNormaletc1", R.raw.earthnormal2k, null));
			earthSpecular.setInfluence(0.3f);
			earthTextureDay.setInfluence(1.0f);
			earthNormal.setInfluence(1.0f);			
			earthTextureClouds.setInfluence(0.99f);
			
			earthSphere = new Sphere(1,30, 30);
			// Cloud (1.015) and atmosphere (1.025) shells sit just above the unit Earth and share
			// its centre, so they wrap it as layers.
			cloudSphere=new Sphere(1.015f,24, 24);
			atmoSphere=new Sphere(1.025f,30, 30);

			earthSphere.setPosition(0,0,0);
			cloudSphere.setPosition(earthSphere.getPosition());
			atmoSphere.setPosition(earthSphere.getPosition());
			
			Material material = new Material();		
			material.enableLighting(true);
			material.setDiffuseMethod(new DiffuseMethod.Lambert());
			material.setSpecularMethod(new SpecularMethod.Phong());
			// Black base colour at influence 0.3 darkens the day texture instead of tinting it.
			material.setColor(0xFF000000);
			material.setColorInfluence(0.3f);		
			material.setAmbientColor(0xFF000000);                                	
			material.setAmbientIntensity(0.80f, 0.80f, 0.80f);			 
			material.addTexture(earthTextureDay);
			material.addTexture(earthSpecular);
			material.addTexture(earthNormal);
			earthSphere.setMaterial(material);			

			earthTextureClouds.setInfluence(1.0f);
			Material cloudsMaterial = new Material();		
			cloudsMaterial.enableLighting(true);
			cloudsMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());		
			cloudsMaterial.setColorInfluence(0);		
			cloudsMaterial.setAmbientIntensity(0f, 0f, 0f);
			cloudsMaterial.addTexture(earthTextureClouds);
			cloudSphere.setMaterial(cloudsMaterial);						
			
			cloudSphere.setBlendingEnabled(true);	
			// Source pixels are weighted by their alpha and the Earth behind by one minus the
			// source colour, so brighter cloud pixels hide more of the surface.
			cloudSphere.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_COLOR);	//770, 769	
			
			Material atmoMaterial = new Material();	
			// Half-strength blue colour on a transparent shell tints the Earth's edge like an
			// atmosphere.
			atmoMaterial.setColorInfluence(0.5f);		//blue
			atmoMaterial.setColor(0xFF6DA3EC);
			atmoMaterial.setAmbientColor(0xFF6DA3EC);                                	
			atmoMaterial.setAmbientIntensity(0.50f, 0.50f, 0.50f);			 			
			atmoMaterial.enableLighting(true);
			atmoMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
			atmoMaterial.setSpecularMethod(new SpecularMethod.Phong());
			
			atmoSphere.setTransparent(true);
			atmoSphere.setMaterial(atmoMaterial);						

			getCurrentScene().addChild(atmoSphere);
			getCurrentScene().addChild(earthSphere);
			getCurrentScene().addChild(cloudSphere);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
	}
		
	private void animateMoon(){
		// Orbits the Moon around a centre just below the origin about the X axis; the third
		// argument is passed as given to the animation class.
		ReverseRotateAroundAnimation3D anim = new ReverseRotateAroundAnimation3D(new Vector3(0, -0.1f, 0), Vector3.Axis.X, 2);
		anim.setRepeatMode(Animation.RepeatMode.INFINITE);
		// Integer arithmetic: 27 * 252000 / 24 = 283500 ms per orbit, i.e. 27/24 of one Earth
		// turn.
		anim.setDurationMilliseconds(27*animSpeed/24);
		anim.setTransformable3D(moonSphere);
		anim.getTransformable3D().setLookAt(0,0,0);

		// Initial turn of the Moon about Y, set before the animation starts playing.
		moonSphere.setRotY(160);
		getCurrentScene().registerAnimation(anim);
		
		anim.play();
	}
	
	private void initMoon(){
		// Created outside the try, so the sphere exists for animateMoon even if a texture fails to
		// load.
		moonSphere=new Sphere(zoomFactor/20,24,24);
		try{			
			Texture diff=new Texture("moonDiff", new Etc1Texture("moonDiffetc1", R.raw.moondiffuse2k, null));
			NormalMapTexture norm=new NormalMapTexture("moonNormal", new Etc1Texture("moonNormaletc1", R.raw.moonnormal2k, null));
			SpecularMapTexture spec=new SpecularMapTexture("moonSpecular", new Etc1Texture("moonSpecularetc1", R.raw.moondiffuse2k, null));
			norm.setInfluence(1.0f);
			diff.setInfluence(1.0f);
			
			Material sphereMaterial=new Material();		
			sphereMaterial.enableLighting(true);
			sphereMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
			sphereMaterial.setColor( 0xFF858585);
			sphereMaterial.setColorInfluence(0.5f);		
			sphereMaterial.setAmbientColor(0xFF000000);                                	
			sphereMaterial.setAmbientIntensity(1, 1, 1);
			sphereMaterial.addTexture(diff);
			sphereMaterial.addTexture(norm);
			sphereMaterial.addTexture(spec);
			moonSphere.setMaterial(sphereMaterial);			
			getCurrentScene().addChild(moonSphere);
		} 
		catch (ATexture.TextureException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Home-screen scroll offsets are ignored; the view moves only by touch and inertia.
	 */
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	}
	
	@Override
	public void onTouchEvent(MotionEvent event) {
			// A new touch records the start point and cancels any inertia still running from the
			// previous drag.
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				xStartPos=event.getX();
				xpos = xStartPos;
				yStartPos=event.getY();
				ypos = yStartPos;
				
				startedTouching=true;
				// touching turns true only on the first move, so between press and first move
				// onRender neither spins on nor records inertia.
				touching=false;
				
				inertia=0;
				coef=0;
				startingCoef=0;
			}
		
		if (event.getAction()==MotionEvent.ACTION_MOVE) {
				
				touching=true;
				
				// Previous minus current position: dragging 72 px to the left gives dx = 72, which
				// rotCamera turns into +2 degrees.
				float dx = xpos - event.getX();
				float dy = ypos - event.getY();
				rotCamera(dx, dy);
				
				xpos = event.getX();
				ypos = event.getY();
			}
		
		// Clearing both flags lets onRender start spending the inertia recorded during the drag.
		if (event.getAction()==MotionEvent.ACTION_UP){
			touching=false;
			startedTouching=false;
		}	
			
		try {
			// Blocks the calling thread for 15 ms after each event, which limits how often touch
			// events are processed.
			Thread.sleep(15);
		} catch (Exception e) {}
		}
		
	float lastDegreesX;
	float lastDegreesY;
	
	/**
	 * Saves the old angles first so onRender can measure the size and direction of this step; 36
	 * px of drag equals one degree.
	 */
	public void rotCamera(float touchXOffset, float touchYOffset){
		lastDegreesX=mXDegrees;
		lastDegreesY=mYDegrees;
		mXDegrees+=(touchXOffset/36);
		mYDegrees+=(touchYOffset/36);
	}	
	
	/**
	 * Orbits the camera in the XZ plane at radius zoomFactor: 90 degrees gives (5, 0, 0), 0 gives
	 * (0, 0, 5).
	 */
	public void setCamera(float degrees){
		x=(float) (zoomFactor*Math.sin(Math.toRadians(degrees)));
		z=(float) (zoomFactor*Math.cos(Math.toRadians(degrees)));
		
		getCurrentScene().getCamera().setPosition(x,0,z);	
		getCurrentScene().getCamera().setLookAt(0, 0, 0);
	}
	/**
	 * Adds a vertical tilt: degreesX 0 and degreesY 30 give y = 5 * sin(-30°) = -2.5 and z = 5 *
	 * cos 30° ≈ 4.33.
	 */
	public void setCamera(float degreesX, float degreesY){
		x=(float) (zoomFactor*Math.sin(Math.toRadians(degreesX)));
		y=(float) (zoomFactor*Math.sin(Math.toRadians(-degreesY)));
		z=(float) (zoomFactor*Math.cos(Math.toRadians(degreesX))*Math.cos(Math.toRadians(degreesY)));
		
		getCurrentScene().getCamera().setPosition(x,y,z);	
		getCurrentScene().getCamera().setLookAt(0, 0, 0);
	}	
	
	/**
	 * Last camera position written by setCamera.
	 */
	float x=0;
	float y=0;
	float z=0;
	
	/**
	 * Inertia state: inertia counts frames left to spin, coef is the degrees added this frame, and
	 * the starting values fix the decay curve at release.
	 */
	float startingInertia=0;
	float startingCoef=0;
	int inertia=0;
	float coef=0;
	boolean touching=false;
	boolean startedTouching=false;
	
	@Override
	public void onRender(long ellapsedTime, double deltaTime) {	
		super.onRender(ellapsedTime, deltaTime);
		
			// After release, each frame moves the angle further in the direction of the last drag
			// step, taken from the sign of mXDegrees relative to lastDegreesX.
			if(!touching && !startedTouching){
			// keep spinning after release, slowing down with each frame
			if(inertia>0){
				if(mXDegrees<0){
					if(mXDegrees<lastDegreesX){
						mXDegrees-=coef;
					}
					else{
						mXDegrees+=coef;
					}
				}
				else{
					if(mXDegrees>lastDegreesX){
						mXDegrees+=coef;
					}
					else{
						mXDegrees-=coef;
					}
				}
				inertia--;
				// Harmonic decay: with startingCoef 2.5 and startingInertia 25, the steps are
				// 2.5/2 = 1.25, then 2.5/3 ≈ 0.83, and so on until inertia reaches 0.
				coef=startingCoef/(1+startingInertia-inertia);
			}
			}
			else if(touching){
				// While dragging, the latest step sets the inertia: a 90 px move is 2.5 degrees,
				// giving coef 2.5 and round(2.5 * 10) = 25 frames. Steps are capped at 10 degrees,
				// which gives at most 100 frames.
				coef=Math.abs(mXDegrees-lastDegreesX);
				if(coef>10.0f)coef=10.0f;
				startingCoef=coef;
				inertia=Math.abs(Math.round(coef*10.0f));				
				startingInertia=inertia;
			}
			// Keeps the vertical angle within ±50 degrees.
			if(mYDegrees>50.0f)mYDegrees=50.0f;
			if(mYDegrees<-50.0f)mYDegrees=-50.0f;
			
			// Only the horizontal angle moves the camera here, so each frame puts it on the flat
			// orbit.
			setCamera(mXDegrees);
	}
}
