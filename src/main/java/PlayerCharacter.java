/*
 * Drives the player character: each update() tick applies horizontal movement, a decaying push
 * velocity and vertical physics, then sweeps the motion against the camera's wall polylines,
 * clamps to level bounds and handles falls out of the level. Input reaches it through onKey(),
 * which sets moveDir, queues jumps or ends a ride, climb or hover; jump() starts a one-shot
 * animation whose third frame makes update() call bounce() for the actual lift. paintPlayer()
 * picks an image by state priority and is also what advances that one-shot animation. Tuning
 * values are statics shared by all instances, and the constructor overwrites several of them and
 * stores itself in instance. loadImages() must run before the first paint or update, since width
 * and height come from the first walk frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerCharacter extends Entity {
	/**
	 * Derived from Camera.tileSize when the class loads; with a tileSize of 16 these start as
	 * liftRate 2, gravity 2, runSpeed 8 and walkSpeed 4.
	 */
	public static int liftRate = Camera.tileSize / 8;
	public static int gravity = Camera.tileSize / 8;
	public static int runSpeed = Camera.tileSize / 2;
	public static int walkSpeed = Camera.tileSize / 4;
	/**
	 * Computed from liftRate at class load, before the constructor lowers liftRate to 1.
	 */
	public static int maxRiseSpeed = -liftRate;
	public static int climbSpeed = 7;
	public Image walkImages[];
	/**
	 * Frame maps hold indices into an image array, played one entry per paint by setAnimation().
	 */
	public static int walkFrameMap[] = { 0, 1, };
	public static int jumpImpulse = Camera.tileSize / 4;
	public Image pogoImages[];
	public static int jumpFrameMap[] = { 0, 1, 2, 3, };
	public static int drawOffsetY = 3;
	public Image balloonImage;
	public Image sitImages[];
	public static int liftFrames = 4;
	public Image idleImages[];
	public static int idleFrameMap[] = { 0, 1, 2, 3, 4, 5, 6, 7, };
	public Image wallImages[];
	public static int wallFrameMap[] = { 0, 1, 2, 3, 4, 5, 6, 7, };
	public Image hurtImages[];
	/**
	 * Counted in update ticks; update() decrements it only while the hurt animation is not
	 * showing.
	 */
	public static final int invulnFrames = Config.unit * 3;
	public static final int respawnDelay = Config.unit * 4;
	public Image ballImages[];
	public static int ballFrameMap[] = { 0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, };

	/**
	 * Set by the constructor, so it refers to the most recently built player.
	 */
	public static PlayerCharacter instance;
	public int invincibleTimer;
	public int respawnTimer;
	public int deathCount;
	public int moveDir;
	public int fallSpeed;
	public int pushVelX;
	public int pushVelY;
	public int pushFrictionX;
	public int pushFrictionY;
	public int liftTimer;
	public int facing;
	/**
	 * Position at the start of the tick; checkCollisions() treats prev to current as the swept
	 * movement segment.
	 */
	public int prevX;
	public int prevY;
	public boolean hidden;
	public boolean locked;
	public boolean jumpQueued;
	public boolean jumpPressed;
	public boolean landQueued;
	public int frameIndex;
	public int frameTimer;
	public int climbTicks;
	public int climbLimit;
	public int airTime;
	/**
	 * Y at the last ground contact or hover release; onLand() measures fall height from it.
	 */
	public int groundY;
	public boolean climbing;
	public int respawnX;
	public int respawnY;
	public boolean onWall;
	public boolean hopping;
	private boolean onGround;
	public boolean blocked;
	public boolean bouncing;
	/**
	 * Index of the last wall line hit in checkCollisions(), or -1 when none was hit.
	 */
	public int platformIndex;
	public boolean sliding;
	public boolean dying;
	public boolean flying;
	public boolean landedOnce;
	public boolean hovering;
	public Entity attachedObject;
	public int lastStepTick;
	/**
	 * A non-null animImages means a one-shot animation is playing and overrides every state image
	 * in paintPlayer().
	 */
	public int[] animFrames;
	public int animPos;
	public Image[] animImages;

	public PlayerCharacter() {
		super(0, 0, -1);
		// These statics are overwritten by every new instance; reset restores only runSpeed and
		// maxRiseSpeed.
		walkSpeed = 4;
		liftRate = 1;
		climbSpeed = 5;
		jumpImpulse = 6;
		liftFrames = 6;
		drawOffsetY = 2;
		walkImages = new Image[8];
		pogoImages = new Image[4];
		sitImages = new Image[2];
		idleImages = new Image[4];
		wallImages = new Image[3];
		hurtImages = new Image[5];
		ballImages = new Image[4];
		instance = this;
	}

	public void loadImages() {
		int i;

		for (i = 0; i < 8; i++) {
			if (walkImages[i] == null) {
				walkImages[i] = GameUtil.loadImage("/wallace_walk_" + i + ".png");
			}
		}
		// Size is taken from walk frame 0, so every other frame is drawn against that box.
		width = walkImages[0].getWidth();
		height = walkImages[0].getHeight();
		for (i = 0; i < 4; i++) {
			if (pogoImages[i] == null) {
				// Only frame 0 is loaded; the other slots reuse it.
				if (i == 0) {
					pogoImages[i] = GameUtil.loadImage("/wallace_pogo_0.png");
				} else {
					pogoImages[i] = pogoImages[0];
				}
			}
		}
		if (balloonImage == null) {
			balloonImage = GameUtil.loadImage("/wallace_balloons_1.png");
		}
		// Unlike the other images, the sit frame is reloaded on every call.
		sitImages[0] = GameUtil.loadImage("/wallace_sit_1.png");
		sitImages[1] = sitImages[0];
		// Idle and wall frames share the walk array, so release clearing wallImages also
		// clears walk frames.
		idleImages = walkImages;
		for (i = 0; i < 5; i++) {
			if (hurtImages[i] == null) {
				hurtImages[i] = walkImages[0];
			}
		}
		wallImages = walkImages;
		for (i = 0; i < 4; i++) {
			if (ballImages[i] == null) {
				if (i == 0) {
					ballImages[i] = GameUtil.loadImage("/wallace_ball_" + i + ".png");
				} else {
					ballImages[i] = ballImages[0];
				}
			}
		}
	}

	public void setPosition(int x, int y) {
		posX = x;
		// One pixel above y, the same offset checkCollisions() uses when landing on a line.
		posY = y - 1;
		groundY = posY;
	}

	public void reset() {
		runSpeed = Camera.tileSize / 2;
		maxRiseSpeed = -Camera.tileSize / 8;
		deathCount = 0;
		jumpPressed = false;
		landedOnce = false;
		dying = false;
		animFrames = null;
		animPos = 0;
		animImages = null;
		blocked = false;
		platformIndex = -1;
		flying = false;
		hidden = false;
		locked = false;
		jumpQueued = false;
		landQueued = false;
		invincibleTimer = 0;
		respawnTimer = 0;
		airTime = 0;
		facing = 1;
		liftTimer = 0;
		onGround = true;
		bouncing = false;
		resetFrame();
		hovering = false;
		climbing = false;
		sliding = false;
		climbTicks = 0;
		climbLimit = 3;
		attachedObject = null;
		moveDir = 0;
		fallSpeed = 0;
		groundY = posY;
		resetPush();
		// Respawn point is the current position, so setPosition() belongs before reset().
		respawnX = posX;
		respawnY = posY;
	}

	public void resetPush() {
		pushVelX = 0;
		pushVelY = 0;
		pushFrictionX = 0;
		pushFrictionY = 0;
	}

	public void update() {
		// Only set when lives run out; reaching zero advances the clock once.
		if (respawnTimer > 0) {
			respawnTimer--;
			if (respawnTimer == 0) {
				Clock.instance.advance();
			}
		}
		if (invincibleTimer > 0 && animImages != hurtImages) {
			invincibleTimer--;
		}
		// animPos is advanced by paintPlayer(), so this fires on every update made while the third
		// jump frame is current.
		if (animImages == idleImages && animPos == 2) {
			bounce();
		}
		// Riding a type 3 object freezes movement and physics, though the timers above keep
		// running.
		if (attachedObject != null && attachedObject.type == 3) {
			return;
		}
		if (climbing) {
			climbTicks++;
		}
		prevX = posX;
		prevY = posY;
		// liftTimer goes negative freely; only values above 0 matter.
		liftTimer--;
		if (sliding) {
			// Sliding ignores moveDir and always rolls at runSpeed in the facing direction.
			posX += facing * runSpeed;
		} else if (!climbing || climbTicks > 1) {
			// delay first step
			if (!hovering) {
				int step;

				if (climbing) {
					step = climbSpeed;
				} else {
					step = walkSpeed;
				}
				posX += moveDir * step;
				if (moveDir == 0 && bouncing) {
					// keep moving forward once the jump animation has left its first frames
					if (animImages == idleImages && animPos < 2) {
					} else {
						posX += facing * step;
					}
				}
			}
		}
		posX += pushVelX;
		posY += pushVelY;
		// Friction is a percentage kept each tick, truncated: a push of 8 at 75 goes 8, 6, 4, 3,
		// 2, 1, 0; friction 0 cancels the push after one tick.
		pushVelX = pushVelX * pushFrictionX / 100;
		pushVelY = pushVelY * pushFrictionY / 100;
		if (climbing) {
			frameIndex = climbTicks;
			if (frameIndex >= 3) {
				frameIndex = 3;
			}
		} else if (sliding) {
			frameIndex++;
			if (frameIndex >= 4) {
				frameIndex = 0;
			}
		} else if (moveDir == 0 && !bouncing) {
			frameIndex = 0;
		} else {
			// frameTimer is reset to 0 every time it drops below zero, so the walk frame advances
			// every tick and wraps at the eight walk images.
			frameTimer--;
			if (frameTimer < 0) {
				frameTimer = 0;
				frameIndex++;
				if (frameIndex >= 8) {
					frameIndex = 0;
				}
			}
		}
		// Hovering rises faster by 1 per tick until fallSpeed reaches maxRiseSpeed, which reset()
		// sets to -tileSize/8.
		if (hovering) {
			fallSpeed--;
			if (fallSpeed < maxRiseSpeed) {
				fallSpeed = maxRiseSpeed;
			}
			posY += fallSpeed;
		} else if (climbing && climbTicks < climbLimit) {
			fallSpeed = -jumpImpulse;
			posY += fallSpeed;
		} else if (liftTimer > 0) {
			fallSpeed -= liftRate;
			posY += fallSpeed;
		} else {
			// Flying keeps whatever fallSpeed it has instead of accelerating.
			if (!flying) {
				fallSpeed += gravity;
			}
			posY += fallSpeed;
		}
		if (landedOnce && !onGround && fallSpeed > 0) {
			groundY = posY;
			landedOnce = false;
		}
		// Cleared here so that only a contact found by the checks below marks the player grounded
		// for this tick.
		onGround = false;
		if (!flying) {
			GadgetManager.instance.updateSpecial();
			checkCollisions();
			checkBounds();
		}
		if (onGround && dying) {
			stopMoving();
		}
		// snap to the platform below
		if (onGround && LevelLoader.levelNumber == 10) {
			posY += gravity;
			Block block = GadgetManager.instance.findPlatformBelow(this, true);

			if (block != null) {
				posX += block.moveX;
				posY = block.posY - 1;
			} else {
				posY -= gravity;
			}
		}
		// to detect falling distance
		if (!onGround) {
			airTime++;
		} else {
			airTime = 0;
			groundY = posY;
		}
	}

	public void stopMoving() {
		dying = false;
		pushVelX = 0;
		pushVelY = 0;
		moveDirection(0, 0, true);
	}

	public void checkBounds() {
		int margin;

		// With a tileSize of 16 the player stays 16 pixels inside each side on levels below 11 and
		// 8 pixels from level 11 on.
		if (LevelLoader.levelNumber < 11) {
			margin = Camera.tileSize;
		} else {
			margin = Camera.tileSize / 2;
		}
		int maxX = Camera.levelWidth - margin;

		if (posX < margin) {
			posX = margin;
			if (sliding) {
				stopRide();
			}
		} else if (posX > maxX) {
			posX = maxX;
			if (sliding) {
				stopRide();
			}
		}
		// The first four falls return a tile above the saved respawn point, shifted 1 pixel left,
		// right, left, right by deathCount parity; later falls use the camera spawn. Only reset()
		// clears deathCount.
		if (posY > Camera.levelHeight + height) {
			if (deathCount < 4) {
				posX = respawnX;
				posY = respawnY - Camera.tileSize;
				int side = deathCount % 2;

				if (side == 0) {
					side = -1;
				}
				posX += side;
			} else {
				posX = Camera.instance.spawnX;
				posY = Camera.instance.spawnY;
			}
			moveDir = 0;
			fallSpeed = 0;
			pushVelX = 0;
			pushVelY = 0;
			prevX = posX;
			prevY = posY;
			Effects.instance.addEffect(posX, posY, height, 4);
			onGround = true;
			deathCount++;
		}
		// Hovering cannot rise above a Y equal to the player's height.
		if (hovering && posY < height) {
			posY = height;
		}
	}

	public void checkCollisions() {
		platformIndex = -1;
		short[][] shapes = Camera.instance.wallLines;
		// A player with no vertical motion is tested as if rising.
		int vertDir = GameUtil.sign(posY - prevY);

		if (vertDir == 0) {
			vertDir = -1;
		}
		// When falling, the sweep is stretched 4 pixels up and 1 pixel down, so a line the feet
		// already rest on is still crossed.
		if (vertDir > 0) {
			prevY -= 4;
			posY++;
		}
		int minX;
		int maxX;

		if (posX < prevX) {
			minX = posX;
			maxX = prevX;
		} else {
			minX = prevX;
			maxX = posX;
		}
		int minY;
		int maxY;

		if (posY < prevY) {
			minY = posY;
			maxY = prevY;
		} else {
			minY = prevY;
			maxY = posY;
		}
		for (int si = 0; si < shapes.length; si++) {
			if (Camera.instance.lineActive[si]) {
				short shapeType = Camera.instance.lineTypes[si];

				// Type 1 lines only collide while hovering, and type 3 lines are skipped while
				// sliding.
				if (hovering || shapeType != 1) {
					if (!sliding || shapeType != 3) {
						short[] pts = shapes[si];

						for (int j = 0; j < pts.length - 2; j += 2) {
							short x1 = pts[j];
							short y1 = pts[j + 1];
							short x2 = pts[j + 2];
							short y2 = pts[j + 3];

							// Vertical segments always count; otherwise a rising player meets only
							// type 2 lines and a falling one meets every type except 2.
							if ((hovering && shapeType == 1) || x1 == x2 || ((vertDir < 0) ? shapeType == 2 : shapeType != 2)) {
								// The cheap bounding-box test runs before the exact segment
								// crossing test.
								if (GameUtil.instance.boxesOverlap(minX, minY, maxX, maxY, x1, y1, x2, y2) && GameUtil.instance.segmentsCross(prevX, prevY, posX, posY, x1, y1, x2, y2)) {
									platformIndex = si;
									int dx = x2 - x1;

									if (dx != 0) {
										// Line height at posX by interpolation: from (0,100) to
										// (32,84) at posX 16, yAt = 100 + (-16*16)/32 = 92, so a
										// falling player lands at 91 and a rising one stops at 93.
										int yAt = y1 + (y2 - y1) * (posX - x1) / dx;

										if (hovering) {
											posY = yAt + 1;
										} else {
											posY = yAt - vertDir;
										}
										pushVelY = 0;
										// A ceiling hit while rising turns the motion into a fall
										// at gravity speed and ends any hop lift. A climb is cut
										// short by jumping climbTicks to its limit.
										if (vertDir < 0) {
											fallSpeed = gravity;
											liftTimer = 0;
											if (climbing) {
												climbTicks = climbLimit;
											}
											return;
										}
										// onLand() clears jumpQueued, so it is saved first to let
										// a jump queued in the air fire on landing during a climb.
										boolean wasJumpQueued = jumpQueued;

										onLand();
										respawnX = posX;
										respawnY = posY;
										// While sliding, the rebound speed that onLand() set is
										// kept.
										if (!sliding) fallSpeed = 0;
										if (climbing) {
											resetClimb();
											if (wasJumpQueued) {
												jump();
											}
										}
										return;
									}
									// vertical segment: stop beside the wall
									if (posX > prevX) {
										posX = x1 - 1;
									} else if (posX < prevX) {
										posX = x1 + 1;
									}
									pushVelX = 0;
									pushFrictionX = 0;
									bouncing = false;
									if (sliding) {
										stopRide();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void onLand() {
		blocked = false;
		if (!climbing) {
			// Falls of more than six tiles cost a life, for example more than 96 pixels with a
			// tileSize of 16; hint 4 is shown only the first time.
			if (posY - groundY > Camera.tileSize * 6) {
				if (!Hints.shown[4]) {
					Hints.shown[4] = true;
					Hints.instance.show(Config.strings[137]);
				}
				loseLife(true);
			}
		}
		onWall = false;
		hopping = false;
		if (sliding) {
			// bounce less
			fallSpeed = -(fallSpeed * 5) / 10;
		} else {
			fallSpeed = 0;
		}
		// bouncing survives only while the jump animation on idleImages is playing.
		if (animImages != idleImages) {
			bouncing = false;
		}
		// landQueued comes from a jump pressed in the air and re-arms bouncing when it lands
		// during a climb.
		if (landQueued && climbing) {
			// allowed to bounce
			bouncing = true;
			landQueued = false;
		}
		setOnGround();
		jumpQueued = false;
	}

	public void setOnGround() {
		onGround = true;
		jumpQueued = false;
	}

	public void paintPlayer(Graphics graphics) {
		if (hidden) {
			return;
		}
		// flash when invincible
		if (invincibleTimer > 0 && animImages != hurtImages && !Hints.instance.visible) {
			// While invincible the player is hidden two ticks and shown two; an open hint keeps it
			// visible.
			if (invincibleTimer / 2 % 2 == 0) {
				return;
			}
		}
		GameUtil.instance.setClipToScreen(graphics);
		Image image;

		if (animImages != null) {
			image = animImages[animFrames[animPos]];
			animPos++;
			if (animPos >= animFrames.length) {
				// Once the animation ends it holds its last frame when lives are below zero;
				// otherwise it clears and state images resume.
				if (Hud.instance.lives < 0) {
					animPos = animFrames.length - 1;
				} else {
					animImages = null;
				}
			}
		} else if (onWall) {
			// wallImages and idleImages alias walkImages after loadImages(), so these eight-entry
			// maps index the walk frames.
			image = wallImages[wallFrameMap[Clock.instance.ticks % wallFrameMap.length]];
		} else if (hopping) {
			image = idleImages[idleFrameMap[Clock.instance.ticks / 2 % idleFrameMap.length]];
		} else if (sliding) {
			image = ballImages[Clock.instance.ticks % 4];
		} else if (climbing) {
			image = pogoImages[frameIndex];
		} else if (hovering) {
			image = balloonImage;
		} else if (attachedObject != null && attachedObject.type == 3) {
			image = sitImages[1];
		} else {
			image = walkImages[frameIndex];
		}
		int bob;

		if (hovering) {
			// With a tileSize of 24, cycle is 8 and bob follows 0,1,2,3,4,3,2,1; smaller tiles
			// alternate 0 and 1 every three ticks.
			if (Camera.tileSize >= 24) {
				int cycle = Camera.tileSize / 3;

				bob = Clock.instance.ticks % cycle;
				if (bob >= cycle / 2) {
					bob = cycle - bob;
				}
			} else {
				bob = Clock.instance.ticks / 3 % 2;
			}
		} else {
			bob = 0;
		}
		if (sliding) {
			// Rolling cancels the usual downward draw offset.
			bob = -drawOffsetY;
		}
		GadgetManager.instance.drawImageAt(graphics, image, posX, posY + drawOffsetY + bob, facing);
		Hud.instance.drawLightbulb(graphics);
		if (attachedObject != null) {
			if (attachedObject.type == 19) {
				int itemX;
				int itemY;

				itemX = posX + facing * (width / 4);
				itemY = posY - height / 3;
				GadgetManager.instance.drawImageAt(graphics, Counters.idleImage, itemX, itemY, facing);
			} else if (attachedObject.type == 40) {
				int itemX;
				int itemY;

				itemX = posX + facing * (width / 4);
				itemY = posY - height / 2;
				// The carried object's position is updated here while painting, so it follows the
				// player only when painted.
				attachedObject.posX = itemX;
				attachedObject.posY = itemY;
				// Shifted 1 pixel down on even walk frames so the item bobs with the steps.
				if (frameIndex % 2 == 0) {
					itemY++;
				}
				GadgetManager.instance.drawImageAt(graphics, Effects2.pieImages[0], itemX, itemY, facing);
				Pickup.paintCount(graphics, itemX, itemY);
			}
		}
	}

	/**
	 * True only when nothing is attached and the player is not sliding, hovering or climbing.
	 */
	public boolean isIdle() {
		if (attachedObject != null) {
			return false;
		}
		if (sliding) {
			return false;
		}
		if (hovering) {
			return false;
		}
		if (climbing) {
			return false;
		}
		return true;
	}

	/**
	 * wallImages and idleImages share walkImages, so their loops clear walk slots again; the next
	 * loadImages() reloads every emptied slot.
	 */
	public void release() {
		int i;

		for (i = 0; i < 8; i++) {
			walkImages[i] = null;
		}
		for (i = 0; i < 4; i++) {
			pogoImages[i] = null;
		}
		balloonImage = null;
		for (i = 0; i < 2; i++) {
			sitImages[i] = null;
		}
		for (i = 0; i < 3; i++) {
			wallImages[i] = null;
		}
		for (i = 0; i < 5; i++) {
			hurtImages[i] = null;
		}
		for (i = 0; i < 4; i++) {
			ballImages[i] = null;
		}
	}

	/**
	 * In the air the press is only remembered, both as a queued jump and as a landing bounce; on
	 * the ground it bounces at once.
	 */
	public void onJumpPress() {
		if (jumpPressed) {
			jumpPressed = false;
			if (!onGround) {
				return;
			}
		} else if (!onGround) {
			jumpQueued = true;
			landQueued = true;
			return;
		}
		bouncing = true;
		jump();
	}

	/**
	 * A grounded climb extends the rise to 8 ticks instead of animating; otherwise the jump
	 * animation starts and its third frame triggers bounce().
	 */
	public void jump() {
		if (hovering) {
			return;
		}
		if (!onGround) {
			jumpQueued = true;
			return;
		}
		jumpQueued = false;
		if (climbing) {
			climbLimit = 8;
			return;
		}
		setAnimation(jumpFrameMap, idleImages);
	}

	public void bounce() {
		liftTimer = liftFrames;
		fallSpeed = liftRate * -2;
		onGround = false;
		hopping = true;
	}

	/**
	 * Ends the first active mode among slide, climb and hover, and reports whether any was active.
	 */
	public boolean actionPressed() {
		if (sliding) {
			stopRide();
			return true;
		}
		if (climbing) {
			stopClimb();
			return true;
		}
		if (hovering) {
			stopHover();
			return true;
		}
		return false;
	}

	public void startRide() {
		sliding = true;
		frameIndex = 0;
		pushVelX = 0;
		// Friction 50 halves any push on each tick of the ride.
		pushFrictionX = 50;
		pushVelY = 0;
		pushFrictionY = 50;
	}

	public void stopRide() {
		sliding = false;
		pushFrictionX = 50;
		pushFrictionY = 90;
		// With walkSpeed 4 this pops the player up at -16, decaying by 90 percent: -16, -14, -12,
		// -10 and so on.
		pushVelY = -walkSpeed * 4;
		Effects.instance.spawn(posX, posY, 0);
	}

	/**
	 * Every blocking state returns true, so the key counts as handled even though nothing moves.
	 */
	public boolean onKey(int key) {
		if (Hud.instance.lives < 0) {
			return true;
		}
		if (locked) {
			return true;
		}
		if (animImages != null && animImages == hurtImages) {
			return true;
		}
		if (hidden) {
			return true;
		}
		if (Camera.instance.focusTarget != this) {
			return true;
		}
		if (blocked) {
			return true;
		}
		if (sliding) {
			return true;
		}
		if (attachedObject != null && attachedObject.handleKey(key)) {
			return true;
		}
		switch (key) {
		case 1:
			bouncing = false;
			moveDirection(-1, 0, false);
			return true;
		case 2:
			bouncing = false;
			moveDirection(1, 0, false);
			return true;
		case 3:
			// Flying turns up and down into direct steps of twice gravity.
			if (flying) {
				posY -= gravity * 2;
			} else {
				jump();
			}
			return true;
		case 4:
			if (flying) {
				posY += gravity * 2;
			} else {
				onJumpPress();
			}
			return true;
		case 5:
			actionPressed();
			return true;
		}
		// Only keys outside 1 to 5 are reported as unhandled.
		return false;
	}

	/**
	 * The second argument is ignored. Unless forced, only the first move in a clock tick is
	 * accepted.
	 */
	public void moveDirection(int dir, int unused, boolean force) {
		if (!force) {
			// accept at most one move per tick
			if (lastStepTick == Clock.instance.ticks) {
				return;
			}
		}
		this.moveDir = dir;
		// Facing flips only to a nonzero opposite direction; a stop keeps the old facing.
		if (facing < 0 && this.moveDir > 0) {
			facing = this.moveDir;
		} else if (facing > 0 && this.moveDir < 0) {
			facing = this.moveDir;
		}
		lastStepTick = Clock.instance.ticks;
	}

	public void halt() {
		moveDirection(0, 0, true);
	}

	public void resetClimb() {
		climbLimit = 3;
		// -1 makes the next update count to 0, and movement waits until climbTicks exceeds 1;
		// climbing stays on, so each landing restarts the rise.
		climbTicks = -1;
		frameIndex = 1;
		frameTimer = 0;
	}

	public void startClimb() {
		climbing = true;
		climbLimit = 3;
		climbTicks = 0;
		moveDir = 0;
		pushVelX = 0;
		bouncing = false;
		landQueued = false;
		resetFrame();
	}

	public void stopClimb() {
		if (climbing) {
			// The refund is granted only if a climb was actually active.
			GadgetShop.instance.refund(4);
		}
		climbing = false;
		resetFrame();
	}

	public void resetFrame() {
		frameIndex = 0;
		frameTimer = 0;
	}

	public void setInvincible() {
		invincibleTimer = invulnFrames;
	}

	public void startHover() {
		hovering = true;
		fallSpeed = 0;
	}

	public void stopHover() {
		// Fall height is measured from the point where the balloon is let go.
		groundY = posY;
		onGround = false;
		hovering = false;
		resetFrame();
		GadgetShop.instance.refund(6);
	}

	public void hurtFrom(int side) {
		if (Hud.instance.lives < 0) {
			return;
		}
		if (invincibleTimer > 0) {
			return;
		}
		if (attachedObject != null && attachedObject.type == 40) {
			Effects2.instance.releasePie();
		}
		int dir;

		// no side given: pick one at random
		if (side == 0) {
			// Without a side, a randomInt(10) result of 5 or more pushes right, otherwise left.
			if (GameUtil.randomInt(10) >= 5) {
				dir = 1;
			} else {
				dir = -1;
			}
		} else if (side > 0) {
			dir = 1;
		} else {
			dir = -1;
		}
		pushVelX += dir * walkSpeed;
		pushVelY = 0;
		pushFrictionX = 75;
		pushFrictionY = 75;
		// The push goes away from the hit and the player turns to face its source.
		facing = -dir;
		sliding = false;
		loseLife(true);
	}

	public void loseLife(boolean stun) {
		if (Hud.instance.lives < 0) {
			return;
		}
		Hud.instance.lives--;
		Hud.instance.startFlash();
		// Carrying a type 19 object prevents the stun.
		if (stun && attachedObject != null && attachedObject.type == 19) {
			stun = false;
		}
		// Only a player on foot with nothing attached enters the dying state, which stopMoving()
		// ends on the next landing.
		if (stun && !hovering && !sliding && !climbing && attachedObject == null) {
			dying = true;
		}
		// A remaining life grants invincibility; running out starts the respawn countdown and
		// drops every mode and attachment.
		if (Hud.instance.lives >= 0) {
			Config.sound = 6;
			setInvincible();
		} else {
			// out of lives
			Config.sound = 5;
			moveDirection(0, 0, true);
			respawnTimer = respawnDelay;
			releaseAttached();
			attachedObject = null;
			sliding = false;
			climbing = false;
			hovering = false;
			dying = true;
		}
	}

	public void toggleFlying() {
		flying = !flying;
	}

	public void onPaused() {
	}

	public boolean isStuck() {
		return false;
	}

	/**
	 * paintPlayer() advances animPos one frame per paint.
	 */
	public void setAnimation(int[] frames, Image[] images) {
		animFrames = frames;
		animPos = 0;
		animImages = images;
	}

	public void recoil() {
		// stopRide() runs even when not sliding, so a recoil always pops the player up and spawns
		// the effect.
		stopRide();
		// The push is 2 * walkSpeed backwards at friction 80, for example 8, 6, 4, 3, 2, 1, 0.
		pushVelX = walkSpeed * 2 * -facing;
		pushFrictionX = 80;
	}

	public void releaseAttached() {
		if (attachedObject == null) {
			return;
		}
		// release from platforms
		switch (attachedObject.type) {
		case 3:
			((Catapult) attachedObject).riding = false;
			break;
		case 7:
			((Fan) attachedObject).active = false;
			break;
		case 11:
			((Decoy) attachedObject).attached = false;
			break;
		case 9:
			((BoxingGlove) attachedObject).active = false;
			break;
		}
		attachedObject = null;
	}
}
