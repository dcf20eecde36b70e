package game.engine;

public class ScriptRunner {
	ScriptEntry[] entries = new ScriptEntry[40];
	int resultOffset;
	byte delta;
	byte cmdType;
	byte cmdArg;
	byte cmdValue;
	byte scratch1;
	byte scratch2;
	byte scratch3;
	byte depth;
	boolean conditionMet;

	public ScriptRunner() {
		GameState.scripts = this;

		for (int i = 0; i < 40; i++) {
			this.entries[i] = new ScriptEntry();
		}

		this.loadScripts();
	}

	public void loadScripts() {
		byte[] lenLo = new byte[1];
		byte[] lenHi = new byte[1];

		for (int idx = 0; idx < 40; idx++) {
			try {
				LimitedStream stream = new LimitedStream("/scr/s" + idx + ".a2s");
				stream.read(lenLo, 0, 1);
				stream.read(lenHi, 0, 1);
				if (lenLo[0] < 0) {
					lenLo[0] += 127;
					lenHi[0] = 0;
				}

				this.entries[idx].code = new byte[lenLo[0] + lenHi[0] + 2];
				stream.read(this.entries[idx].code, 0, lenLo[0] + lenHi[0]);
				stream.close();
				this.entries[idx].length = lenLo[0] + lenHi[0];
			} catch (Exception ex) {
			}

			if (this.entries[idx].length == 0) {
				this.entries[idx] = null;
			}
		}

		System.gc();
	}

	// Wraps the difference into 0..127 and returns -1 above 64, else 1.
	public byte compareDelta(int a, byte b) {
		this.resultOffset = a - b;
		this.delta = (byte) this.resultOffset;
		if (this.delta < 0) {
			this.delta += 128;
		}

		if (this.delta > 127) {
			this.delta -= 128;
		}

		return (byte)(this.delta > 64 ? -1 : 1);
	}

	public void runScript(int scriptIndex, Sprite sprite) {
		while (!this.step(scriptIndex, sprite)) {
		}
	}

	class ScriptEntry {
		int length = 0;
		byte[] code;

		public ScriptEntry() {
			this.length = 0;
		}
	}

	public boolean step(int scriptIndex, Sprite sprite) {
		if (sprite.scriptState.pc >= this.entries[scriptIndex].length) {
			return true;
		} else {
			this.cmdType = this.entries[scriptIndex].code[sprite.scriptState.pc];
			this.cmdArg = this.entries[scriptIndex].code[sprite.scriptState.pc + 1];
			this.cmdValue = this.entries[scriptIndex].code[sprite.scriptState.pc + 2];
			if (cmdType == 2) {
				if (cmdArg == 25) {
					sprite.fallSpeed = 0;
				}  else if (cmdArg == 6) {
					GameState.gameFlags[cmdValue] = true;
				}   else if (cmdArg == 26) {
					GameState.midlet.restoreState(cmdValue);
				}   else if (cmdArg == 7) {
					sprite.triggered[cmdValue] = true;
				}

				sprite.scriptState.pc += 3;
				return false;
			} else if (cmdType == 3) {
				if (cmdArg == 25) {
					sprite.fallSpeed = -99;
				}   else if (cmdArg == 6) {
					GameState.gameFlags[cmdValue] = false;
				}    else if (cmdArg == 7) {
					sprite.triggered[cmdValue] = false;
				}

				sprite.scriptState.pc += 3;
				return false;
			} else if (cmdType == 6) {
				if (cmdArg == 10 && cmdValue == 1) {
					sprite.life = 0;
					sprite.onDamaged();
				}

				if (cmdArg == 10 && cmdValue == 0) {
					sprite.state = 0;
				}

				if (cmdArg == 17) {
					GameState.levelEnded = true;
				}

				sprite.scriptState.pc += 3;
				return false;
			} else if (cmdType == 11) {
				sprite.scriptState.pc++;
				return true;
			} else {
				if (cmdType != 4 && cmdType != 5 && cmdType != 10 && cmdType != 12) {
					if (cmdType == 9) {
						if (sprite.scriptState.loopCounts[sprite.scriptState.stackTop] == 0) {
							sprite.scriptState.pc = sprite.scriptState.loopStarts[sprite.scriptState.stackTop];
						} else if (sprite.scriptState.loopCounts[sprite.scriptState.stackTop] > 0) {
							sprite.scriptState.loopCounts[sprite.scriptState.stackTop]--;
							if (sprite.scriptState.loopCounts[sprite.scriptState.stackTop] == 0) {
								sprite.scriptState.pc++;
								sprite.scriptState.stackTop--;
							} else {
								sprite.scriptState.pc = sprite.scriptState.loopStarts[sprite.scriptState.stackTop];
							}
						} else {
							this.conditionMet = false;
							cmdType = this.entries[scriptIndex].code[sprite.scriptState.loopStarts[sprite.scriptState.stackTop] - 4];
							if (cmdType == 12) {
								this.conditionMet = true;
							} else {
								this.cmdArg = this.entries[scriptIndex].code[sprite.scriptState.loopStarts[sprite.scriptState.stackTop] - 3];
								this.cmdValue = this.entries[scriptIndex].code[sprite.scriptState.loopStarts[sprite.scriptState.stackTop] - 2];
								if (this.cmdArg == 13 && sprite.pos[0] >> 4 > this.cmdValue) {
									this.conditionMet = true;
								} else if (this.cmdArg == 14 && sprite.pos[0] >> 4 < this.cmdValue) {
									this.conditionMet = true;
								} else if (this.cmdArg == 15 && sprite.pos[1] >> 4 > this.cmdValue) {
									this.conditionMet = true;
								} else if (this.cmdArg == 16 && sprite.pos[1] >> 4 < this.cmdValue) {
									this.conditionMet = true;
								} else if (this.cmdArg == 17 && sprite.pos[1] >> 4 > this.cmdValue) {
									this.conditionMet = true;
								} else if (this.cmdArg == 19 && (sprite.fallSpeed != 0 || sprite.jumpSpeed != 0)) {
									this.conditionMet = true;
								} else if (this.cmdArg == 20 && (sprite.jumpSpeed == 0 && sprite.fallSpeed == 0)) {
									this.conditionMet = true;
								} else if (this.cmdArg == 21 && sprite.pos[0] < GameState.playerX) {
									this.conditionMet = true;
								} else if (this.cmdArg == 22 && sprite.pos[0] > GameState.playerX) {
									this.conditionMet = true;
								} else if (this.cmdArg == 23 && sprite.pos[1] < GameState.playerY) {
									this.conditionMet = true;
								} else if (this.cmdArg == 24 && sprite.pos[1] > GameState.playerY) {
									this.conditionMet = true;
								} else if (this.cmdArg == 6 && GameState.gameFlags[this.cmdValue]) {
									this.conditionMet = true;
								} else if (this.cmdArg == 27 && sprite.wallHit == 1) {
									this.conditionMet = true;
								} else if (this.cmdArg == 28 && sprite.floorHit == 1) {
									this.conditionMet = true;
								}
							}

							if (this.conditionMet) {
								sprite.scriptState.pc++;
								sprite.scriptState.stackTop--;
							} else {
								sprite.scriptState.pc = sprite.scriptState.loopStarts[sprite.scriptState.stackTop];
							}
						}

						return false;
					} else if (cmdType == 1) {
						if (cmdArg == 0) {
							sprite.pos[0] += this.cmdValue;
						} else if (cmdArg == 1) {
							sprite.pos[1] += this.cmdValue;
						} else if (cmdArg == 2) {
							sprite.direction += this.cmdValue;
						} else if (cmdArg == 3) {
							sprite.angle += this.cmdValue;
						} else if (cmdArg == 4) {
							sprite.speed += this.cmdValue;
						}   else if (cmdArg == 12) {
							this.resultOffset = GameState.trig
									.directionIndex(
											GameState.world.playerUnits[0].pos[0]
													- (GameState.world.frameSets[GameState.world.playerUnits[0].frameSet].origin[0] << 4),
											GameState.world.playerUnits[0].pos[1]
													- (GameState.world.frameSets[GameState.world.playerUnits[0].frameSet].origin[1] << 4),
											sprite.pos[0],
											sprite.pos[1]
									);
							sprite.direction += this.compareDelta(this.resultOffset, sprite.direction);
						}

						sprite.scriptState.pc += 3;
						return false;
					} else if (cmdType == 0) {
						if (cmdArg == 0) {
							sprite.pos[0] = this.cmdValue << 4;
						} else if (cmdArg == 1) {
							sprite.pos[1] = this.cmdValue << 4;
						} else if (cmdArg == 2) {
							sprite.direction = this.cmdValue;
						} else if (cmdArg == 3) {
							sprite.angle = this.cmdValue;
						} else if (cmdArg == 4) {
							sprite.speed = this.cmdValue;
						} else if (cmdArg == 5) {
							sprite.setAnimation(this.cmdValue);
						}

						sprite.scriptState.pc += 3;
						return false;
					} else if (cmdType == 7) {
						if (cmdArg == 18) {
							sprite.jumpSpeed = this.cmdValue;
						}

						sprite.scriptState.pc += 3;
						return false;
					} else {
						return true;
					}
				} else {
					if (this.cmdArg == 7) {
						sprite.scriptState.pc += 3;
						sprite.trigger(this.cmdValue);
						return false;
					}

					if (cmdType == 12) {
						this.conditionMet = false;
						if (cmdArg == 5 && sprite.animIndex == cmdValue) {
							this.conditionMet = true;
						} else if (cmdArg == 2 && sprite.direction == cmdValue) {
							this.conditionMet = true;
						} else if (cmdArg == 13 && sprite.pos[0] >> 4 > cmdValue) {
							this.conditionMet = true;
						} else if (cmdArg == 14 && sprite.pos[0] >> 4 < cmdValue) {
							this.conditionMet = true;
						} else if (cmdArg == 15 && sprite.pos[1] >> 4 > cmdValue) {
							this.conditionMet = true;
						} else if (cmdArg == 16 && sprite.pos[1] >> 4 < cmdValue) {
							this.conditionMet = true;
						} else if (cmdArg == 17 && sprite.pos[1] >> 4 > cmdValue) {
							this.conditionMet = true;
						} else if (cmdArg == 19 && sprite.fallSpeed == 0 && sprite.jumpSpeed == 0) {
							this.conditionMet = true;
						} else if (cmdArg == 20 && (sprite.jumpSpeed != 0 || sprite.fallSpeed != 0)) {
							this.conditionMet = true;
						} else if (cmdArg == 21 && sprite.pos[0] < GameState.playerX) {
							this.conditionMet = true;
						} else if (cmdArg == 22 && sprite.pos[0] > GameState.playerX) {
							this.conditionMet = true;
						} else if (cmdArg == 23 && sprite.pos[1] < GameState.playerY) {
							this.conditionMet = true;
						} else if (cmdArg == 24 && sprite.pos[1] > GameState.playerY) {
							this.conditionMet = true;
						} else if (cmdArg == 6 && GameState.gameFlags[cmdValue]) {
							this.conditionMet = true;
						} else if (cmdArg == 27 && sprite.wallHit == 1) {
							this.conditionMet = true;
						} else if (cmdArg == 28 && sprite.floorHit == 1) {
							this.conditionMet = true;
						} else if (cmdArg == 4 && sprite.speed == cmdValue) {
							this.conditionMet = true;
						}

						if (!this.conditionMet) {
							this.depth = 0;
							sprite.scriptState.pc += 3;

							// Skip forward to the matching block end
							while (cmdType != 9 || this.depth != 0) {
								cmdType = this.entries[scriptIndex].code[sprite.scriptState.pc];
								this.cmdArg = this.entries[scriptIndex].code[sprite.scriptState.pc + 1];
								this.cmdValue = this.entries[scriptIndex].code[sprite.scriptState.pc + 2];
								if (cmdType == 8) {
									this.depth++;
									sprite.scriptState.pc++;
								} else if (cmdType == 9) {
									this.depth--;
									sprite.scriptState.pc++;
								} else if (cmdType == 11) {
									sprite.scriptState.pc++;
								} else {
									sprite.scriptState.pc += 3;
								}
							}

							return false;
						}

						sprite.scriptState.stackTop++;
						sprite.scriptState.loopCounts[sprite.scriptState.stackTop] = -1;
						sprite.scriptState.pc += 4;
						sprite.scriptState.loopStarts[sprite.scriptState.stackTop] = sprite.scriptState.pc;
						return false;
					}

					sprite.scriptState.stackTop++;
					if (this.cmdArg == 11) {
						sprite.scriptState.loopCounts[sprite.scriptState.stackTop] = this.cmdValue;
					} else {
						sprite.scriptState.loopCounts[sprite.scriptState.stackTop] = -1;
					}
					sprite.scriptState.pc += 4;
					sprite.scriptState.loopStarts[sprite.scriptState.stackTop] = sprite.scriptState.pc;
					return false;
				}
			}
		}
	}

	public void setScript(int scriptIndex, byte[] data, int length) {
		this.entries[scriptIndex].length = length;
		this.entries[scriptIndex].code = new byte[length + 2];

		int pos;
		for (pos = 0; pos < length; pos++) {
			this.entries[scriptIndex].code[pos] = data[pos];
		}

		this.entries[scriptIndex].code[pos] = 0;
		this.entries[scriptIndex].code[pos + 1] = 0;
	}

	public int getScriptLength(int scriptIndex) {
		return this.entries[scriptIndex].length;
	}

	public byte[] getScript(int scriptIndex) {
		return this.entries[scriptIndex].code;
	}
}
